/*
 * Intercepts page navigation so that phone, mail and SMS links open in other apps instead of the
 * WebView. Both shouldOverrideUrlLoading overloads pass the URI to handleUri. Its return value
 * tells the WebView whether the load was taken over. For phone and mail links, the activity
 * listener is told before the external app starts.
 */
package app.menu.common.web;

import androidx.appcompat.app.AppCompatActivity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class UrlRedirectClient extends WebViewClient {
    public AppCompatActivity activity;
    public UrlRedirectListener listener;

    public UrlRedirectClient(AppCompatActivity activity) {
        this.activity = activity;

        try {
            this.listener = (UrlRedirectListener) activity;
        } catch (ClassCastException ignored) {}
    }

    /**
     * Returns true when the link was handed off, even if no app could take it. Returns false to
     * let the WebView load the page itself.
     */
    public boolean handleUri(final Uri uri) {
        final String scheme = uri.getScheme();
        // tel, mailto and sms links are handed to other apps; anything else loads in the web view
        if (scheme.toLowerCase().contains("tel")) {
            listener.onExternalLink(uri.toString());

            // The number is not dialled directly: the app only opens the dialer with it filled in.
            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri.toString()));
            try {
                activity.startActivity(callIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No phone app found.", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (scheme.toLowerCase().contains("mailto")) {
            listener.onExternalLink(uri.toString());

            Intent mailIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString()));
            try {
                activity.startActivity(mailIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(activity, "No mail app found.", Toast.LENGTH_SHORT).show();
            }
            return true;
        } else if (scheme.toLowerCase().contains("sms")) {
            String url = uri.toString();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // The URL is split at ':' and '?' to pull out the recipient. For example,
            // "sms:12345?body=Hi%20there" gives parts sms, 12345 and body=Hi%20there, so the data
            // becomes "smsto:12345".
            String[] parts = url.split("[:?]");
            String s = parts.length > 1 ? parts[1] : "";
            if (!TextUtils.isEmpty(s)) intent.setData(Uri.parse("smsto:" + s));
            else intent.setData(Uri.parse("smsto:"));

            // check if body is available
            if (url.contains("body=")) {
                // Everything after "body=" becomes the message. In the example, "Hi%20there"
                // decodes to "Hi there", and any later query parameters stay inside the text.
                String[] bodyParts = url.split("body=");
                s = bodyParts.length > 1 ? bodyParts[1] : "";
                try {
                    s = URLDecoder.decode(s, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                if (!TextUtils.isEmpty(s)) intent.putExtra("sms_body", s);
            }

            // SMS checks that a handler exists before starting it. Phone and mail catch
            // ActivityNotFoundException instead.
            if (intent.resolveActivity(activity.getPackageManager()) != null) {
                activity.startActivity(intent);
            } else {
                Toast.makeText(activity, "No SMS app found.", Toast.LENGTH_SHORT).show();
            }

            return true;
        }

        return false;
    }

    /**
     * Used on API 24 and newer, where the WebView passes a request object.
     */
    @TargetApi(Build.VERSION_CODES.N)
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        return handleUri(request.getUrl());
    }

    /**
     * Used on older API levels, which pass the URL as a string.
     */
    @SuppressWarnings("deprecation")
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        return handleUri(Uri.parse(url));
    }

    /**
     * Implemented by the hosting activity to learn about phone and mail links before they leave
     * the app.
     */
    public interface UrlRedirectListener {
        void onExternalLink(String url);
    }

}
