package com.fenvaro.photos.imageprocs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.RectF;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CollageLayoutTest {

    private static List<Bitmap> pictures(int count) {
        List<Bitmap> list = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            list.add(Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888));
        }
        return list;
    }

    @Test
    public void aRatioIsReadFromItsNameAndFreeKeepsTheArrangementsOwn() {
        assertEquals(2f / 3f, CollageLayout.ratioAspect(RatioType.TwoToThree), 1e-6f);
        assertEquals(16f / 9f, CollageLayout.ratioAspect(RatioType.SixteenToNine), 1e-6f);
        CollageLayout layout = new CollageLayout(CollageLayout.MODE_GRID, 3);
        // Three in a grid of two columns and two rows of square cells.
        assertEquals(1f, layout.aspect(pictures(3)), 1e-6f);
        layout.setLayoutIndex(3);
        // A big left half beside a column of two squares.
        assertEquals(1f, layout.aspect(pictures(3)), 1e-6f);
        layout.setRatio(RatioType.OneToTwo);
        Bitmap canvas = layout.render(pictures(3), 800);
        assertEquals(400, canvas.getWidth());
        assertEquals(800, canvas.getHeight());
    }

    @Test
    public void theGridsLastRowSharesItsWidthAndBigLeftNeedsThreePictures() {
        CollageLayout grid = new CollageLayout(CollageLayout.MODE_GRID, 3);
        List<RectF> cells = grid.unitCells(pictures(3));
        assertEquals(new RectF(0.5f, 0, 1, 0.5f), cells.get(1));
        assertEquals(new RectF(0, 0.5f, 1, 1), cells.get(2));
        CollageLayout two = new CollageLayout(CollageLayout.MODE_GRID, 2);
        two.setLayoutIndex(3);
        assertEquals(new RectF(0.5f, 0, 1, 1), two.unitCells(pictures(2)).get(1));
        CollageLayout stack = new CollageLayout(CollageLayout.MODE_STACK, 2);
        assertEquals(new RectF(0, 0.5f, 1, 1), stack.unitCells(pictures(2)).get(1));
    }

    @Test
    public void bordersAndZoomStayInTheirRangeAndATapInABorderHitsNoCell() {
        CollageLayout layout = new CollageLayout(CollageLayout.MODE_GRID, 2);
        layout.setBorders(-5, 250, 40);
        assertEquals(0, layout.getOuterBorder());
        assertEquals(CollageLayout.MAX_BORDER, layout.getInnerBorder());
        CollageLayout.Piece piece = layout.getPiece(0);
        for (int i = 0; i < 30; i++) {
            piece.zoom(-0.1f);
        }
        assertEquals(0.5f, piece.getScale(), 0f);
        layout.render(pictures(2), 1000);
        // The inner border (a tenth of the 500 px side) splits the two cells at x = 500.
        assertEquals(-1, layout.cellAt(500, 250));
        assertEquals(1, layout.cellAt(800, 250));
        assertEquals(-1, layout.cellAt(1200, 250));
    }

    @Test
    public void theSavedStateKeepsTheLayoutAndOnePictureHasNone() {
        CollageLayout layout = new CollageLayout(CollageLayout.MODE_FREE, 2);
        layout.setLayoutIndex(2);
        layout.setBorders(10, 20, 30);
        layout.setShape(CollageLayout.SHAPE_HEXAGON);
        layout.setRatio(RatioType.ThreeToFour);
        layout.setBackgroundColor(0xFF123456);
        layout.getPiece(1).flipVertical();
        layout.getPiece(1).rotate(-5);
        layout.swap(0, 1);
        layout.setDrawOrder(java.util.Arrays.asList(1, 0));
        CollageLayout copy = CollageLayout.fromJson(layout.toJson());
        assertEquals(CollageLayout.MODE_FREE, copy.getMode());
        assertEquals(layout.toJson(), copy.toJson());
        assertEquals(1, copy.getPiece(0).getPicture());
        assertTrue(copy.getPiece(0).isFlipVertical());
        assertFalse(copy.getPiece(1).isFlipVertical());

        StateSerializer serializer = new StateSerializer();
        String json = serializer.serialize(new ArrayList<>(), null, new ArrayList<>(), 100);
        assertFalse(com.alibaba.fastjson.JSON.parseObject(json).containsKey("layout"));
    }
}
