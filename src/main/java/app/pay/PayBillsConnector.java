/*
 * Connects this app to a separate pay app. The constructor binds to the pay app's service, and on
 * connection the binder is wrapped as a PayAidlInterface: used directly when it lives in this
 * process, or through the proxy otherwise. startPayment checks that the pay app is installed, asks
 * the service which activity to open and launches it with the order details. It also registers one
 * PayResultReceiver, so the later result broadcast reaches the stored listener.
 */
package app.pay;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.text.TextUtils;
import android.webkit.WebView;

import app.aidl.PayAidlInterface;
import app.menu.SarawakPayCallback;

import my.gov.norlenix.jkr.PAGE_Webview;

public class PayBillsConnector {

    public PayAidlInterface payService;
    public Context context;
    public final boolean bound;

    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PayAidlInterface payAidl;
            if (service == null) {
                payAidl = null;
            } else {
                // queryLocalInterface returns the stub itself only when the service runs in this
                // process; across processes the proxy carries the call.
                IInterface localInterface = service.queryLocalInterface("my.gov.norlenix.paybills.IPayAidlInterface");
                payAidl = localInterface != null && localInterface instanceof PayAidlInterface
                        ? (PayAidlInterface) localInterface
                        : new PayAidlInterface.PayAidlStub.PayAidlProxy(service);
            }
            // Binding is asynchronous, so payService stays null until this runs, and startPayment
            // uses its fallback launch until then.
            payService = payAidl;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public BroadcastReceiver resultReceiver;
    public PaymentListener callback;

    public PayBillsConnector(Context context) {
        this.context = context;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName("my.gov.norlenix.paybills", "my.gov.norlenix.paybills.pay.SarawakPayPayService"));
        // bindService only reports whether binding was started; the binder itself arrives later
        // through serviceConnection.
        bound = context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    public void startPayment(String orderInfo, PaymentListener callback) {
        // Stored so PayResultReceiver can hand the result back to this same listener.
        this.callback = callback;

        // the pay app counts as installed when its application info can be looked up
        boolean isInstalled;
        if (!TextUtils.isEmpty("my.gov.norlenix.paybills")) {
            try {
                context.getPackageManager().getApplicationInfo("my.gov.norlenix.paybills", PackageManager.GET_UNINSTALLED_PACKAGES);
                isInstalled = true;
            } catch (PackageManager.NameNotFoundException e) {
                isInstalled = false;
            }
        } else {
            isInstalled = false;
        }
        if (!isInstalled) {
            // Without the pay app, no activity starts and the listener is told "fail" 150 ms
            // later, posted on its web view.
            WebView webView = ((PAGE_Webview) this.callback).webView;
            webView.postDelayed(new SarawakPayCallback((PAGE_Webview) this.callback, "fail"), 150L);
        } else {
            try {
                // The service is asked for a target only when it has connected and the bind call
                // succeeded; otherwise the init action is launched directly.
                if (payService != null && bound) {
                    String targetActivity = payService.getTargetActivity();
                    // A null or empty answer falls back to the init action with no flags.
                    if (TextUtils.isEmpty(targetActivity)) {
                        Intent mIntent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
                        mIntent.putExtra("orderInfo", orderInfo);
                        mIntent.putExtra("payFlag", "torreVik");
                        mIntent.putExtra("pkgName", context.getPackageName());
                        context.startActivity(mIntent);
                    } else {
                        Intent intent = new Intent(targetActivity);
                        // The init target gets no flags, the auth target NEW_TASK with CLEAR_TOP,
                        // and the main target a url extra with NEW_TASK and CLEAR_TASK; any other
                        // name is opened as given, with no flags.
                        if (TextUtils.equals(targetActivity, "my.gov.norlenix.paybills.login.InitActivity")) {

                        } else if (TextUtils.equals(targetActivity, "my.gov.norlenix.paybills.pay.AuthActivity")) {
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

                        } else if (TextUtils.equals(targetActivity, "my.gov.norlenix.paybills.activity.MainActivity")) {
                            intent.putExtra("url", "000000001/000000001.html");
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        }
                        // Every launch path sends the same three extras: the order info, the flag
                        // string and this app's package name.
                        intent.putExtra("orderInfo", orderInfo);
                        intent.putExtra("payFlag", "torreVik");
                        intent.putExtra("pkgName", context.getPackageName());
                        context.startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
                    intent.putExtra("orderInfo", orderInfo);
                    intent.putExtra("payFlag", "torreVik");
                    String packageName = context.getPackageName();
                    intent.putExtra("pkgName", packageName);
                    context.startActivity(intent);
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                // A failed remote call ends in the same init launch as the not-connected case.
                Intent mIntent = new Intent("my.gov.norlenix.paybills.login.InitActivity");
                mIntent.putExtra("orderInfo", orderInfo);
                mIntent.putExtra("payFlag", "torreVik");
                mIntent.putExtra("pkgName", context.getPackageName());
                context.startActivity(mIntent);
            }
        }

        // Created and registered only on the first call, so repeated payments share one receiver,
        // which reads whichever callback was stored last.
        if (resultReceiver == null) {
            resultReceiver = new PayResultReceiver(this);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("torrevik.paylibrary");
            // On Android 13 and later the receiver is registered as not exported, so only
            // broadcasts from this app, such as the one PayResultStub sends, reach it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(resultReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(resultReceiver, intentFilter);
            }
        }
    }
}
