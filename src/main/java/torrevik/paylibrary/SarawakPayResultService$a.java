// The binder SarawakPayResultService returns from onBind; PayResultStub reaches the service through this$0.
package torrevik.paylibrary;

import app.pay.PayResultStub;

public class SarawakPayResultService$a extends PayResultStub {

    public final SarawakPayResultService this$0;

    public SarawakPayResultService$a(SarawakPayResultService service) {
        this.this$0 = service;
    }
}
