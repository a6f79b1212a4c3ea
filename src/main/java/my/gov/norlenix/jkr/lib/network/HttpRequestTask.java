/*
 * Sends form-encoded parameters to a URL and hands the text response to a login page through a
 * LoginPageHandler.ConnectionTaskHandler callback. doInBackground checks connectivity and builds
 * the query from params. It then calls sendGet when requestMethod is 1 and sendPost for any other
 * value, including DEFAULT_MODE. Every failure comes back as a string tagged @@ERRORMESSAGE@@
 * instead of an exception. onPostExecute dismisses the handler's loader, lets
 * SystemHelper.showIfError handle the result, and calls checkVersion only when that returns false.
 * context, url, params and callback are read from fields set before execute.
 */
package my.gov.norlenix.jkr.lib.network;

import android.content.Context;
import android.os.AsyncTask;

import app.base.common.lib.LoginPageHandler;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import my.com.sains.jkrscompetencyworkshop2021.R;

public class HttpRequestTask extends AsyncTask<String, String, String> {
    public static final int DEFAULT_MODE = 0;
    /**
     * Declared as the empty HttpCallback, but onPostExecute casts it to
     * LoginPageHandler.ConnectionTaskHandler. Any other type throws ClassCastException there,
     * which is swallowed, so the loader is not dismissed.
     */
    public HttpCallback callback;
    public int requestMethod;
    public Context context;
    public String url;
    public LinkedHashMap params;
    public LinkedHashMap headers;

    public interface HttpCallback {
    }

    @Override
    public String doInBackground(String... parameters) {
        if (isCancelled()) {
            return null;
        }
        String url = this.url;
        HashMap params = this.params;
        try {
            // If SystemHelper.isNetworkConnected is false, nothing is sent and the result is the
            // SYSTEM_NO_INTERNET text with the error prefix.
            if (!SystemHelper.isNetworkConnected(context)) {
                return "@@ERRORMESSAGE@@" + context.getString(R.string.SYSTEM_NO_INTERNET);
            }
            StringBuilder sb = new StringBuilder();
            // Only values are URL-encoded, and keys are appended as they are. Each value is turned
            // into a String first, so {name:"a b", n:1} gives "name=a+b&n=1".
            if (params.size() > 0) {
                for (Iterator it = params.entrySet().iterator(); it.hasNext(); ) {
                    Map.Entry pair = (Map.Entry) it.next();
                    String key = (String) pair.getKey();
                    Object value = pair.getValue();
                    if (sb.toString().equals("")) {
                        sb.append(key).append("=").append(URLEncoder.encode("" + value, "UTF-8"));

                    } else {

                        sb.append("&").append(key).append("=").append(URLEncoder.encode("" + value, "UTF-8"));

                    }
                }
            }
            // The GET branch sends url alone; the query built above is used only by sendPost.
            if (requestMethod == 1) {
                return sendGet(url);
            } else {
                return sendPost(url, sb.toString());
            }
        } catch (Exception e) {
            return "@@ERRORMESSAGE@@" + e.getMessage();
        }
    }

    @Override
    public void onPostExecute(String result) {
        try {
            // A failure result still reaches SystemHelper.showIfError. checkVersion runs only for a
            // non-error result for which showIfError returns false.
            if ((result.contains("@@ERRORCODE@@")) || (result.contains("@@ERRORMESSAGE@@"))) {
                ((LoginPageHandler.ConnectionTaskHandler) callback).loader.dismiss();
                SystemHelper.showIfError(((LoginPageHandler.ConnectionTaskHandler) callback).owner.loginPage, result);
            } else {
                ((LoginPageHandler.ConnectionTaskHandler) callback).loader.dismiss();
                if (SystemHelper.showIfError(((LoginPageHandler.ConnectionTaskHandler) callback).owner.loginPage, result)) {
                    return;
                }
                ((LoginPageHandler.ConnectionTaskHandler) callback).owner.loginPage.checkVersion(result);
            }
        } catch (Exception e) {
        }
    }

    public final String sendGet(String url) {
        HttpURLConnection conn = null;
        try {
            try {
                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                // add request header
                conn.setRequestMethod("GET");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestProperty("Content-Language", "en-US");
                // getInputStream throws for an error status, so such a response is returned as an
                // @@ERRORMESSAGE@@ string.
                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    // Each line ends in a carriage return, so a body "ok\n" comes back as "ok\r"
                    // and line-feed endings are not kept.
                    response.append(line).append('\r');
                }
                in.close();
                is.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "@@ERRORMESSAGE@@" + e.getMessage();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public final String sendPost(String url, String query) {
        HttpURLConnection conn = null;
        try {
            try {
                URL obj = new URL(url);
                conn = (HttpURLConnection) obj.openConnection();
                // add request header
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                // The query is URL-encoded ASCII, so its byte count equals the bytes writeBytes
                // sends, one per char.
                conn.setRequestProperty("Content-Length", "" + Integer.toString(query.getBytes().length));
                conn.setRequestProperty("Content-Language", "en-US");
                conn.setUseCaches(false);
                conn.setDoInput(true);
                conn.setDoOutput(true);
                // Send request
                DataOutputStream wr = new DataOutputStream(conn.getOutputStream());
                wr.writeBytes(query);
                wr.flush();
                wr.close();
                InputStream is = conn.getInputStream();
                BufferedReader in = new BufferedReader(new InputStreamReader(is));
                StringBuffer response = new StringBuffer();
                String line;
                while ((line = in.readLine()) != null) {
                    response.append(line).append('\r');
                }
                in.close();
                is.close();
                return response.toString();
            } catch (Exception e) {
                e.printStackTrace();
                return "@@ERRORMESSAGE@@" + e.getMessage();
            }
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
