/*
 * Declares a Binder callback interface and a stub that receives calls from another process and
 * dispatches them to the five abstract callback methods. The stub registers itself under a fixed
 * descriptor string when it is built. For each code it handles, onTransact checks that descriptor,
 * reads the arguments in the order the sender wrote them, calls the matching method and writes an
 * exception-free empty reply. Subclasses supply the callback bodies; codes the stub does not
 * handle go to Binder's own handling.
 */
package app.customtabs.aidl;

import android.net.Uri;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsCallback extends IInterface {
    void notifyMessageChannelReady(Bundle bundle);

    void reportNavigationEvent(int navigationEvent, Bundle bundle);

    void reportRelationValidationResult(int relation, Uri originOrScope, boolean result, Bundle bundle);

    void sendExtraCallback(String callbackName, Bundle args);

    void sendPostMessage(String message, Bundle extras);

    abstract class CustomTabsCallbackStub extends Binder implements CustomTabsCallback {

        public CustomTabsCallbackStub() {
            // Attaching under the descriptor lets queryLocalInterface in the same process return
            // this object itself, so local callers skip marshalling.
            this.attachInterface(this, "android.support.customtabs.ICustomTabsCallback");
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // This code asks which interface the binder serves; the stub answers by writing
                // its descriptor, with no interface check.
                case 1598968902:
                    reply.writeString("android.support.customtabs.ICustomTabsCallback");
                    return true;
                case 2:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // Each Bundle is preceded by an int flag: nonzero means a Bundle follows in
                    // the parcel, zero means the argument is null and nothing more is read for it.
                    this.reportNavigationEvent(data.readInt(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    this.sendExtraCallback(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    this.notifyMessageChannelReady(data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 5:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    this.sendPostMessage(data.readString(), data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("android.support.customtabs.ICustomTabsCallback");
                    // Reads must follow the writer's order exactly: relation int, Uri flag and
                    // Uri, boolean sent as an int, then Bundle flag and Bundle. Reordering these
                    // calls shifts every later value.
                    this.reportRelationValidationResult(data.readInt(), data.readInt() != 0 ? Uri.CREATOR.createFromParcel(data) : null, data.readInt() != 0, data.readInt() != 0 ? Bundle.CREATOR.createFromParcel(data) : null);
                    reply.writeNoException();
                    return true;
                default:
                    // Codes not handled above fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * The stub is itself the Binder, so it hands out itself.
         */
        public IBinder asBinder() {
            return this;
        }

    }


}
