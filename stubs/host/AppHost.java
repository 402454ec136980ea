// The host that runs the app under Robolectric (the README's start command). It registers the stand-ins with the
// JPEG given as the first argument, starts the sticker server's stand-in, sends the launcher intent, follows each
// activity that is started (answering the permission request as a user who allows it), prints each activity that
// comes up and saves a PNG of its screen in the folder given as the second argument; on the camera it clicks the
// shutter once and prints the saved picture.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import cn.quavitia.kxcamera.CameraActivity;

import filter.camera.snap.photo.video.panorama.R;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowJpegCamera.class, ShadowEglProbe.class, ShadowGlSurface.class, ShadowYuvImage.class,
        ShadowMosaic.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    public static void main(String[] args) {
        // Robolectric loads the run in a class loader of its own, so the arguments go through properties.
        System.setProperty("host.jpeg", args[0]);
        System.setProperty("host.screens", args.length > 1 ? args[1] : "screens");
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CameraStandIns.register(app, Files.readAllBytes(new File(System.getProperty("host.jpeg")).toPath()));
        EditorStandIns.register(app);
        StickerServer.start(app);
        File screens = new File(System.getProperty("host.screens"));
        screens.mkdirs();

        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            allow(app, activity);
            if (activity instanceof CameraActivity) {
                shoot((CameraActivity) activity);
            }
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println(type.getSimpleName() + " came up; its screen: " + saveScreen(activity, new File(screens, type.getSimpleName() + ".png")));
            // Permission requests are started too; only the app's own activities are followed.
            do {
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    /** Answers each permission request as a user who allows it. */
    private static void allow(Application app, Activity activity) {
        ShadowActivity.PermissionsRequest request;
        while (!activity.isFinishing() && (request = shadowOf(activity).getLastRequestedPermission()) != null) {
            shadowOf(app).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
    }

    /** Clicks the shutter once the preview runs and prints the picture's row in the media provider. */
    private static void shoot(CameraActivity activity) throws Exception {
        waitFor(() -> ShadowJpegCamera.getLastOpened() != null && shadowOf(ShadowJpegCamera.getLastOpened()).isPreviewing());
        CameraStandIns.sendCompassReading(activity.getApplication());
        activity.findViewById(R.id.shutter_button).performClick();
        waitFor(() -> activity.getLastUri() != null);
        Uri uri = activity.getLastUri();
        try (Cursor row = activity.getContentResolver().query(uri, null, null, null, null)) {
            row.moveToFirst();
            StringBuilder text = new StringBuilder("Saved " + uri + ":");
            for (String column : new String[]{"title", "datetaken", "_size", "orientation", "width", "height", "_data"}) {
                text.append(' ').append(column).append('=').append(row.getString(row.getColumnIndexOrThrow(column)));
            }
            System.out.println(text);
        }
        waitFor(() -> ((ImageView) activity.findViewById(R.id.image_thumb)).getDrawable() != null);
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        if (!condition.getAsBoolean()) {
            throw new IllegalStateException("Timed out");
        }
    }

    private static File saveScreen(Activity activity, File file) throws IOException {
        View root = activity.getWindow().getDecorView();
        if (root.getWidth() == 0 || root.getHeight() == 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
