/*
 * Robolectric tests, run with native graphics so bitmap pixels are really drawn, of the photo
 * editor's processing rules: edit history, where a filter is placed in a filter list, and the
 * geometry filter's crop, flip, rotation and brightness. They also cover replaying saved state,
 * building filters from parameters, EXIF carry-over, bitmap loading and a save that fails.
 * picture() paints known colour regions so each pixel check shows which part of the source landed
 * where, and model() fills a geometry model from crop ratio, flip mode, angle and brightness. The
 * state test chains serialized JSON into a request, the request through the processing service,
 * and the renderer's bitmap back out.
 */
package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;

import androidx.core.util.Pair;
import androidx.exifinterface.media.ExifInterface;

import com.alibaba.fastjson.JSON;
import com.android.providers.media.MediaProvider;
import com.fenvaro.lib.photos.editor.vignette.ImageLayer;
import com.fenvaro.photos.imagefilters.FilterCatalog;
import com.fenvaro.photos.imagefilters.GeometryFilter;
import com.fenvaro.photos.imagefilters.GeometryFilter.ImageFilterModel;
import com.fenvaro.photos.imagefilters.ImageFilter;
import com.fenvaro.photos.imagefilters.flip.FlipMode;
import com.fenvaro.photos.imageprocs.crop.CropRatio;
import com.fenvaro.photos.imageprocs.exif.JpegExifUtils;
import com.fenvaro.photos.imageprocs.history.History;

import app.sticker.StickerFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageProcessingRulesTest {

    /**
     * 400x300: the top half red, the bottom half blue, and a green left quarter over both.
     */
    private static Bitmap picture() {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 300; y++) {
                // Green wins in the left quarter, x below 100; elsewhere rows above 150 are red
                // and the rest blue.
                bitmap.setPixel(x, y, x < 100 ? Color.GREEN : y < 150 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    private static ImageFilterModel model(CropRatio ratio, FlipMode flip, float angle, int brightness) {
        ImageFilterModel model = new ImageFilterModel();
        model.setCropRatio(ratio);
        model.setFlipMode(flip);
        model.setAngle(angle);
        model.setBrightness(brightness);
        return model;
    }

    @Test
    public void aNewRecordDropsTheUndoneOnesAndUndoRedoStopAtTheEnds() {
        History history = new History();
        ImageFilter mono = FilterCatalog.getFilters().get(0);
        ImageFilter sepia = FilterCatalog.getFilters().get(1);
        // Undo on a fresh history stays at index 0.
        history.undo();
        assertEquals(0, history.getIndex());
        history.push(Collections.singletonList(mono));
        history.push(Collections.singletonList(sepia));
        history.undo();
        // Pushing after an undo drops the undone sepia record; the count of 3 is the starting
        // record, mono, and this empty one.
        history.push(Collections.<ImageFilter>emptyList());
        assertEquals(3, history.getCount());
        assertEquals(2, history.getIndex());
        // Redo at the newest record leaves the index at 2.
        history.redo();
        assertEquals(2, history.getIndex());
        history.undo();
        assertSame(mono, history.current().get(0));
        // The test relies on getRecords handing out the live list: clearing it leaves current()
        // empty instead of throwing.
        history.getRecords().clear();
        assertTrue(history.current().isEmpty());
    }

    @Test
    public void aFilterReplacesOneOfItsKindAndGoesLastUnderTheItems() {
        ImageFilter crop = new GeometryFilter(new ImageFilterModel());
        ImageFilter mono = FilterCatalog.getFilters().get(0);
        ImageFilter square = new GeometryFilter(model(CropRatio.Ratio11, FlipMode.NONE, 0, 0));
        // Trace: mono joins crop, giving [crop, mono]; square is a geometry filter like crop, so
        // it replaces crop and goes last, giving [mono, square].
        List<ImageFilter> edit = ImagePipeline.withFilter(ImagePipeline.withFilter(Arrays.asList(crop), mono), square);
        assertEquals(Arrays.asList(mono, square), edit);
        ImageFilter sepia = FilterCatalog.getFilters().get(1);
        // Sepia is the same kind as mono, so mono drops out and sepia goes to the end.
        assertEquals(Arrays.asList(square, sepia), ImagePipeline.withFilter(edit, sepia));
        // A changed sticker keeps its place under the texts; another filter goes under both.
        ImageFilter texts = new ImageLayer(RuntimeEnvironment.getApplication(), null);
        List<ImageFilter> items = Arrays.asList(square, new StickerFilter(Collections.<Bitmap>emptyList()), texts);
        ImageFilter moved = new StickerFilter(Collections.<Bitmap>emptyList());
        assertEquals(Arrays.asList(square, moved, texts), ImagePipeline.withFilter(items, moved));
        assertEquals(Arrays.asList(square, sepia, items.get(1), texts), ImagePipeline.withFilter(items, sepia));
    }

    @Test
    public void geometryCropsToTheRatioFlipsOnItsAxisAndBrightens() {
        Bitmap source = picture();
        // The 1:1 crop keeps the centred 300x300 of the 400x300 source, columns 50 to 349; x = 100
        // maps to source column 150, past the green quarter, and y = 10 is in the red half.
        Bitmap square = new GeometryFilter(model(CropRatio.Ratio11, FlipMode.NONE, 0, 0)).apply(source);
        assertEquals(300, square.getWidth());
        assertEquals(300, square.getHeight());
        assertEquals(Color.RED, square.getPixel(100, 10));
        Bitmap wide = new GeometryFilter(model(CropRatio.Ratio169, FlipMode.NONE, 0, 0)).apply(source);
        assertEquals(400, wide.getWidth());
        // 16:9 keeps the full width: 400 × 9 / 16 = 225 rows.
        assertEquals(225, wide.getHeight());

        Bitmap upsideDown = new GeometryFilter(model(CropRatio.Free, FlipMode.HORIZONTAL, 0, 0)).apply(source);
        // HORIZONTAL swaps top and bottom: at x = 300 the top row now shows the blue half, while
        // the green quarter stays on the left.
        assertEquals(Color.BLUE, upsideDown.getPixel(300, 10));
        assertEquals(Color.GREEN, upsideDown.getPixel(10, 10));
        Bitmap mirrored = new GeometryFilter(model(CropRatio.Free, FlipMode.VERTICAL, 0, 0)).apply(source);
        // VERTICAL mirrors left and right, moving the green quarter to the right edge.
        assertEquals(Color.GREEN, mirrored.getPixel(390, 10));
        assertEquals(Color.RED, mirrored.getPixel(10, 10));

        Bitmap turned = new GeometryFilter(model(CropRatio.Free, FlipMode.NONE, 30, 0)).apply(source);
        assertEquals(400, turned.getWidth());
        // A 30-degree turn keeps the 400 width and leaves both corners opaque, so no transparent
        // wedge is exposed.
        assertEquals(255, Color.alpha(turned.getPixel(0, 0)));
        assertEquals(255, Color.alpha(turned.getPixel(399, 299)));

        int brighter = new GeometryFilter(model(CropRatio.Free, FlipMode.NONE, 0, 50)).apply(source).getPixel(300, 200);
        // At (300, 200) the source is pure blue; brightness 50 lifts red from 0 to 100, while
        // blue, already 255, stays there.
        assertEquals(100, Color.red(brighter));
        assertEquals(255, Color.blue(brighter));
    }

    @Test
    public void theSavedStateRendersTheSameEditAgainAndDropsWhatItDoesNotKnow() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "state.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture().compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A mirrored square crop followed by the first catalog filter.
        List<ImageFilter> edit = Arrays.asList(new GeometryFilter(model(CropRatio.Ratio11, FlipMode.VERTICAL, 0, 0)),
                FilterCatalog.getFilters().get(0));
        StateSerializer serializer = new StateSerializer();
        String json = serializer.serialize(Collections.singletonList(Uri.fromFile(file)), null, edit, 1920);
        // Renaming the catalog filter in the JSON makes its name unknown to the deserializer; the
        // checks below show the state still renders, with that filter left out.
        json = json.replace("\"Mono\"", "\"Unknown\"");

        SaveConfig saveConfig = new SaveConfig(null);
        ImageRenderer view = new ImageRenderer(saveConfig);
        FinalRequest request = (FinalRequest) serializer.deSerialize(JSON.parseObject(json), RequestType.Final);
        // Binds the renderer so the processed bitmap can be read back from view afterwards.
        serializer.bindView(view);
        final int[] progress = new int[1];
        // The listener keeps the last progress value; 100 means the request ran to completion.
        request.setProgressListener((r, p) -> progress[0] = p);
        request.process(Robolectric.setupService(ProcessingService.class));
        assertEquals(100, progress[0]);
        Bitmap saved = view.getFinalBitmap();
        // Width 300 shows the 1:1 crop survived; pure red at (200, 10) shows the mirror and shows
        // the unknown filter changed nothing: mirrored, x = 200 comes from crop column 99, source
        // column 149, in the red half.
        assertEquals(300, saved.getWidth());
        assertEquals(Color.RED, saved.getPixel(200, 10));
    }

    @Test
    public void theFilterProcessorBuildsFiltersFromTheirParametersOnly() {
        FilterProcessor processor = new FilterProcessor();
        // A GeometryFilter class paired with an ImageFilterModel yields a GeometryFilter instance.
        List<ImageFilter> filters = processor.createFilters(Collections.singletonList(
                new Pair<>(GeometryFilter.class, new ImageFilterModel())), false);
        assertTrue(filters.get(0) instanceof GeometryFilter);
        try {
            // A parameter of the wrong type must be refused with IllegalArgumentException; fail
            // runs only if nothing is thrown.
            processor.createFilters(Collections.singletonList(new Pair<>(GeometryFilter.class, "not a model")), false);
            fail("no such filter");
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test
    public void exifOfTheSourceIsCarriedOverToTheNewJpeg() throws Exception {
        File source = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exif.jpg");
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture().compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ExifInterface exif = new ExifInterface(source.getAbsolutePath());
        // The Make tag is written into the source with ExifInterface so there is a known value to
        // carry over.
        exif.setAttribute(ExifInterface.TAG_MAKE, "TestCamera");
        exif.saveAttributes();

        JpegExifUtils utils = new JpegExifUtils();
        try (FileInputStream in = new FileInputStream(source)) {
            // readExif keeps the source's EXIF in utils for the next write.
            utils.readExif(in);
        }
        File result = new File(RuntimeEnvironment.getApplication().getCacheDir(), "exif-out.jpg");
        try (FileOutputStream out = new FileOutputStream(result)) {
            // A new, unrelated 20x10 bitmap is written; its file should still carry the source's
            // Make.
            utils.writeBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), out);
        }
        assertEquals("TestCamera", new ExifInterface(result.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));

        // Four bytes that are no JPEG replace the earlier EXIF: the next write carries no Make, so
        // a failed read leaves no stale tags behind.
        utils.readExif(new ByteArrayInputStream(new byte[]{1, 2, 3, 4}));
        try (FileOutputStream out = new FileOutputStream(result)) {
            utils.writeBitmap(Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888), out);
        }
        assertNull(new ExifInterface(result.getAbsolutePath()).getAttribute(ExifInterface.TAG_MAKE));
    }

    @Test
    public void aPictureThatCannotBeReadLoadsAsNothingAndABigOneIsSampledDown() throws Exception {
        ProcessingService service = Robolectric.setupService(ProcessingService.class);
        // An unreadable URI gives null rather than throwing.
        assertNull(service.loadBitmap(Uri.fromFile(new File("/nonexistent/picture.png")), 1280));
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(2000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A 2000x1000 picture asked for 600 comes back 1000 wide: halving once gives 1000, and
        // halving again would drop below 600 to 500.
        assertEquals(1000, service.loadBitmap(Uri.fromFile(file), 600).getWidth());
    }

    @Test
    public void aSaveWhoseSourceIsGoneIsReportedAsFailedAndLeavesNoRow() {
        // Registers the media provider so the row count at the end queries a real images table.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ProcessingService service = Robolectric.setupService(ProcessingService.class);
        final Bitmap bitmap = picture();
        final SaveConfig config = new SaveConfig(null);
        // EXIF is to be copied from the source picture, which was removed before the save.
        config.setKeepExif(true);
        // The output target is a cache file, outside any gallery folder.
        config.setOutputUri(Uri.fromFile(new File(RuntimeEnvironment.getApplication().getCacheDir(), "gone.jpg")));
        final List<String> results = new ArrayList<>();
        // Stub view: every call is a no-op except getFinalBitmap, which hands over the test
        // picture to be saved.
        final CollageView view = new CollageView() {
            public void requestLayout() {
            }

            public void setImage(Bitmap image) {
            }

            public void prepareFinalBitmap() {
            }

            public Bitmap getFinalBitmap() {
                return bitmap;
            }

            public void onSaveFinished() {
            }
        };
        // Minimal host with an empty state, no serializer, and a listener that records each
        // outcome.
        ProcessHost host = new ProcessHost() {
            public String getStateJson() {
                return "{}";
            }

            public StateSerializer getSerializer() {
                return null;
            }

            public CollageView getCollageView() {
                return view;
            }

            public SaveConfig getSaveConfig() {
                return config;
            }

            public SaveListener getSaveListener() {
                return new SaveListener() {
                    public void onSaved(Uri uri) {
                        results.add("saved");
                    }

                    public void onSaveFailed() {
                        results.add("failed");
                    }
                };
            }

            public void publishProgress(int progress) {
            }
        };
        new FinalProcessor(host, service).dispatch(3);
        // Idling the main looper delivers any result queued for it before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();
        // Exactly one entry: the save reports failure once and never success.
        assertEquals(Collections.singletonList("failed"), results);
        try (Cursor rows = service.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null, null, null)) {
            // No row may remain in the images table after the failed save.
            assertEquals(0, rows.getCount());
        }
    }
}
