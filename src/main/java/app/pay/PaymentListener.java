package app.pay;

/**
 * The screen that starts a payment and receives its result (PAGE_Webview).
 */
public interface PaymentListener {
}
