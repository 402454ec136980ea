// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): the launcher base. It does what the
// launcher configures: waits delayMillis, then starts getNextActivityClass() with the launch action and finishes.
// intervalMillis, maxCount and enabled drive the SDK's splash-ad polling; ads show nothing here, so no ad is polled.
package net.fenvaro.android.xmlparser.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public abstract class BaseLauncherActivity extends Activity {

    protected long intervalMillis;
    protected long delayMillis;
    protected int maxCount;
    protected boolean enabled;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            if (!isFinishing()) {
                startNext();
            }
        }
    };

    protected abstract boolean isLauncher();

    protected abstract Class getNextActivityClass();

    protected abstract String[] getRequiredPermissions();

    protected abstract void configure();

    protected boolean hasRequiredPermissions() {
        for (String permission : getRequiredPermissions()) {
            if (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configure();
        // A launcher waits before it hands over; any other start goes on at once.
        handler.postDelayed(next, isLauncher() ? delayMillis : 0);
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(next);
        super.onDestroy();
    }

    private void startNext() {
        Intent intent = new Intent(this, getNextActivityClass());
        intent.setAction(getIntent().getAction());
        startActivity(intent);
        overridePendingTransition(0, 0);
        finish();
    }
}
