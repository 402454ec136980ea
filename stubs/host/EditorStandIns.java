// Registers the photo editor's stand-in for a run or a test under Robolectric: its processing service for binding
// (Robolectric binds no service by itself). It is registered for the editor's own intent only, so the bindings of
// other services stay as they are. The editor's saves go to the media provider (MediaProvider), which the run or test
// registers once for the whole app.
package host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.fenvaro.photos.imageprocs.ProcessingService;

import org.robolectric.Robolectric;

import static org.robolectric.Shadows.shadowOf;

public final class EditorStandIns {

    private EditorStandIns() {
    }

    public static void register(Application app) {
        ProcessingService service = Robolectric.setupService(ProcessingService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, ProcessingService.class),
                new ComponentName(app, ProcessingService.class), service.onBind(null));
    }
}
