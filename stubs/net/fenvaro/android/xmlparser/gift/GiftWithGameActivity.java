// Stand-in for the maker's SDK (net.fenvaro.android.xmlparser, not served): the "more apps" promotion screen. There is
// no promotion to show here, so it closes at once.
package net.fenvaro.android.xmlparser.gift;

import android.app.Activity;
import android.os.Bundle;

public class GiftWithGameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
