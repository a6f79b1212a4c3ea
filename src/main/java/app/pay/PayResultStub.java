/*
 * Binder stub that another app calls to report a payment result. The interface transaction answers
 * with the descriptor. The pay-result transaction reads a state int and a token string, then
 * rebroadcasts them inside this app under the action PayBillsConnector listens for. Other codes go
 * to Binder's default handling.
 */
package app.pay;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import torrevik.paylibrary.SarawakPayResultService;

public abstract class PayResultStub extends Binder implements IInterface {

    public PayResultStub() {
        // attachInterface lets queryLocalInterface hand this object straight to in-process callers
        // that ask with the same descriptor.
        this.attachInterface(this, "torrevik.paylibrary.SarawerPayAidl");
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case INTERFACE_TRANSACTION: {
                reply.writeString("torrevik.paylibrary.SarawerPayAidl");
                return true;
            }
            case TRANSACTION_pay_result: {
                // Throws if the caller's interface token does not match the descriptor.
                data.enforceInterface("torrevik.paylibrary.SarawerPayAidl");
                String token;
                // The state is read before the token, matching the order in which the caller
                // writes them.
                int state = data.readInt();
                token = data.readString();
                // forwards the payment result to the app as a broadcast
                Service service = ((SarawakPayResultService.ResultBinder) this).service;
                Intent intent = new Intent();
                intent.setAction("torrevik.paylibrary");
                // setPackage keeps the broadcast inside this app, where the not-exported receiver
                // picks it up.
                intent.setPackage(service.getPackageName());
                intent.putExtra("state", state);
                intent.putExtra("flag", token);
                service.sendBroadcast(intent);
                reply.writeNoException();
                return true;
            }
        }
        return super.onTransact(code, data, reply, flags);
    }

    static final int TRANSACTION_pay_result = (IBinder.FIRST_CALL_TRANSACTION + 0);
}
