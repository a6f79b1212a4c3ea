/*
 * An Android bound service whose onBind returns a PayResultStub binder that keeps a reference back
 * to the service instance.
 */
package torrevik.paylibrary;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import app.pay.PayResultStub;

public class SarawakPayResultService extends Service {
    public static final int defaultCode = 0;
    /**
     * Built once per service instance and handed `this`, so the binder refers to this service.
     */
    public PayResultStub binder = new ResultBinder(this);


    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    // The binder onBind returns; PayResultStub reaches the service through it.
    public static class ResultBinder extends PayResultStub {

        public final SarawakPayResultService service;

        public ResultBinder(SarawakPayResultService service) {
            this.service = service;
        }
    }

}
