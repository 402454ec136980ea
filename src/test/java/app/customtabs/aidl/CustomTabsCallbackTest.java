/*
 * Drives a Custom Tabs callback stub through raw Binder transactions and checks which handler each
 * one reaches. Each send builds a parcel the way a remote caller would and hands it to transact,
 * so the stub's own parcel reading picks the method, and both handlers append to one shared log in
 * arrival order.
 */
package app.customtabs.aidl;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The callback stub reads each call of the Custom Tabs service by its standard transaction code.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomTabsCallbackTest {

    @Test
    public void extraCallbacksAndPostMessagesArriveUnderTheirOwnCodes() throws Exception {
        // Shared log for both handlers. The other three handlers stay empty, so only the two calls
        // under test are recorded.
        StringBuilder calls = new StringBuilder();
        CustomTabsCallback.CustomTabsCallbackStub stub = new CustomTabsCallback.CustomTabsCallbackStub() {
            public void notifyMessageChannelReady(Bundle bundle) {}

            public void reportNavigationEvent(int navigationEvent, Bundle bundle) {}

            public void reportRelationValidationResult(int relation, Uri originOrScope, boolean result, Bundle bundle) {}

            public void sendExtraCallback(String callbackName, Bundle args) {
                calls.append("extra:").append(callbackName).append(' ');
            }

            public void sendPostMessage(String message, Bundle extras) {
                calls.append("post:").append(message).append(' ');
            }
        };
        // Code 3 must reach sendExtraCallback and code 5 sendPostMessage, in that order, as the
        // assertion below requires.
        send(stub, 3, "onWarmup");
        send(stub, 5, "hello");
        assertEquals("extra:onWarmup post:hello ", calls.toString());
    }

    private static void send(CustomTabsCallback.CustomTabsCallbackStub stub, int code, String text) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        // The stub checks this token before any handler runs, so a parcel without it is rejected.
        data.writeInterfaceToken("android.support.customtabs.ICustomTabsCallback");
        data.writeString(text);
        // Zero marks the Bundle argument as null.
        data.writeInt(0);
        // Rewinds the parcel, otherwise the stub would start reading after the last write.
        data.setDataPosition(0);
        stub.transact(code, data, reply, 0);
        data.recycle();
        reply.recycle();
    }
}
