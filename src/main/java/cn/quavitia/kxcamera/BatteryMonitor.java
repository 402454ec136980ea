/*
 * Keeps one process-wide battery level, in percent, fed by the system's battery-changed broadcast.
 * register reads the current level at once and later broadcasts keep it fresh until unregister.
 */
package cn.quavitia.kxcamera;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Keeps the battery level, in percent, while registered with an activity.
 */
public class BatteryMonitor {
    private static BatteryMonitor instance;

    private Context context;
    /**
     * 100 until a broadcast with a usable level arrives.
     */
    private int level = 100;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context c, Intent intent) {
            update(intent);
        }
    };

    public static synchronized BatteryMonitor getInstance() {
        if (instance == null) {
            instance = new BatteryMonitor();
        }
        return instance;
    }

    public void register(Activity activity) {
        // Dropping any earlier registration first keeps the receiver registered once, however
        // often register is called.
        unregister();
        // The application context outlives the activity passed in.
        context = activity.getApplicationContext();
        // The battery broadcast is sticky: registering hands back the current level at once.
        update(context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED)));
    }

    public void unregister() {
        if (context != null) {
            context.unregisterReceiver(receiver);
            context = null;
        }
    }

    public int getBatteryLevel() {
        return level;
    }

    private void update(Intent intent) {
        if (intent == null) return;
        int value = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
        if (value >= 0 && scale > 0) {
            // Integer percent: level 37 on scale 50 gives 37*100/50 = 74; a missing level (-1) or
            // a scale of 0 keeps the previous value.
            level = value * 100 / scale;
        }
    }
}
