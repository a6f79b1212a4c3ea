/*
 * Runnable that passes a device-info result to the page by calling bsJSONDeviceInfoCallback in the
 * webview, with the payload written as an escaped single-quoted string.
 */
package app.menu;

import my.gov.norlenix.jkr.PAGE_Webview;

public class DeviceInfoCallback implements Runnable {

	public final PAGE_Webview webview;
	public final int success;
	public final int requestCode;
	public final String payload;

	public DeviceInfoCallback(PAGE_Webview webview, int success, int requestCode, String payload) {
		this.webview = webview;
		this.success = success;
		this.requestCode = requestCode;
		this.payload = payload;
	}

	@Override
	public void run() {
		webview.webView.loadUrl("javascript:bsJSONDeviceInfoCallback("+success+", "+requestCode+", '"+escapeJsString(payload)+"')");
	}

	/**
	 * Keeps letters, digits, space and the marks _ - . , : as they are, and writes every other
	 * char as a backslash-u escape with four hex digits, so quotes and line breaks cannot end the
	 * literal. For example, the apostrophe in a'b becomes the escape for code 0x27, and a null
	 * payload becomes the text null.
	 */
	private static String escapeJsString(String value) {
		String s = String.valueOf(value);
		StringBuilder sb = new StringBuilder(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ' || c == '_' || c == '-' || c == '.' || c == ',' || c == ':') {
				sb.append(c);
			} else {
				sb.append(String.format("\\u%04x", (int) c));
			}
		}
		return sb.toString();
	}

}
