// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): the privacy policy screen. The SDK loads
// the maker's policy page; here the screen shows the policy address it was given, or the app's name.
package net.fenvaro.android.xmlparser;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

public class PrivacyActivity extends Activity {
    private static final String EXTRA_URL = "privacy_url";
    private static final String EXTRA_FROM_SETTINGS = "from_settings";

    public static void start(Context context, String url, boolean fromSettings) {
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM_SETTINGS, fromSettings);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        String url = getIntent().getStringExtra(EXTRA_URL);
        text.setText(url != null ? url : getApplicationInfo().loadLabel(getPackageManager()));
        setContentView(text);
    }
}
