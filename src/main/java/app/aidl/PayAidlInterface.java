/*
 * Asks a remote service, over a binder call, for the name of the activity to open. The proxy
 * writes the interface token into a request parcel and sends it as the first call transaction. It
 * then rethrows any remote exception carried in the reply and reads back one string.
 */
package app.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface PayAidlInterface extends IInterface {

    String getTargetActivity() throws RemoteException;

    abstract class PayAidlStub extends Binder implements PayAidlInterface {

        public static final int INIT_MARKER = 0;

        public static class PayAidlProxy implements PayAidlInterface {

            public IBinder remote;

            public PayAidlProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public String getTargetActivity() throws RemoteException {
                // Both parcels come from the shared pool and go back in the finally block, even
                // when the transaction throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("my.gov.norlenix.paybills.IPayAidlInterface");
                    remote.transact(IBinder.FIRST_CALL_TRANSACTION, data, reply, 0);
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
