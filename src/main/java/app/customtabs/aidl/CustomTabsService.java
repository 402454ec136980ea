/*
 * Client side of a remote service interface. asInterface turns an IBinder into a
 * CustomTabsService, using the local object when the binder lives in this process and otherwise
 * wrapping it in a Proxy. Each Proxy call writes the descriptor token and its one argument into a
 * Parcel, sends a fixed code through transact, rethrows any exception the remote side reported,
 * reads an int reply as a boolean, and recycles both Parcels.
 */
package app.customtabs.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface CustomTabsService extends IInterface {
    boolean newSession(CustomTabsCallback callback) throws RemoteException;

    boolean warmup(long warmupParams) throws RemoteException;

    abstract class CustomTabsServiceStub extends Binder implements CustomTabsService {


        public static CustomTabsService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface iInterface = binder.queryLocalInterface("android.support.customtabs.ICustomTabsService");
                // queryLocalInterface finds an object only when it was attached in this process
                // under the same descriptor; otherwise calls must go across the Binder through the
                // Proxy.
                return (iInterface != null && iInterface instanceof CustomTabsService) ? (CustomTabsService) iInterface : new CustomTabsServiceStub.Proxy(binder);
            }
        }

        private static class Proxy implements CustomTabsService {
            private IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            public IBinder asBinder() {
                return this.remote;
            }

            public boolean warmup(long warmupParams) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    data.writeLong(warmupParams);
                    // Flag 0 makes the call synchronous, so the reply parcel is filled before
                    // transact returns.
                    this.remote.transact(2, data, reply, 0);
                    // Turns an exception written by the remote side into one thrown here, before
                    // the result is read.
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            public boolean newSession(CustomTabsCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                boolean result;
                try {
                    data.writeInterfaceToken("android.support.customtabs.ICustomTabsService");
                    // A null callback is sent as a null binder; otherwise the callback's binder is
                    // passed so the service can call back into this process.
                    data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    this.remote.transact(3, data, reply, 0);
                    reply.readException();
                    result = reply.readInt() != 0;
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }


    }

}
