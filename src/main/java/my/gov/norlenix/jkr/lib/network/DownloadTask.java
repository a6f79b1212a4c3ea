/*
 * Downloads one URL with a GET, adds params as a query string, and writes the body to
 * directory/fileName. doInBackground reports progress straight to the listener, then returns "OK"
 * or a string tagged @@ERRORCODE@@ or @@ERRORMESSAGE@@. onPostExecute passes that string to
 * onSuccess or onError. All inputs are read from fields set before execute, and a null params or
 * listener ends in the error path.
 */
package my.gov.norlenix.jkr.lib.network;

import android.os.AsyncTask;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

public class DownloadTask extends AsyncTask<String, String, String> {
    public interface DownloadListener {
        void onSuccess(String result);

        void onProgress(String... progress);

        void onError(String error);
    }

    public String url;
    public String directory;
    public String fileName;
    public LinkedHashMap params;
    public DownloadListener listener;

    @Override
    public String doInBackground(String... parameters) {
        if (isCancelled()) {
            return null;
        }

        HttpURLConnection urlConnection = null;
        String url = this.url;
        String directory = this.directory;
        String fileName = this.fileName;
        try {
            // A GET carries no body, so the parameters go in the query string.
            String query = buildQuery(params);
            urlConnection = (HttpURLConnection) new URL(query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + query).openConnection();
            // Asking for the identity encoding keeps the body uncompressed, so getContentLength
            // matches the bytes counted below.
            urlConnection.setRequestProperty("Accept-Encoding", "identity");
            urlConnection.setRequestProperty("Cache-Control", "no-cache");
            urlConnection.setDoInput(true);
            urlConnection.setAllowUserInteraction(false);
            urlConnection.setUseCaches(false);
            urlConnection.setReadTimeout(20000);
            urlConnection.setConnectTimeout(20000);
            urlConnection.setRequestMethod("GET");

            // open connection
            urlConnection.connect();

            // This is -1 when the server sends no length, and it is passed on to onProgress as
            // "-1".
            int lengthOfFile = urlConnection.getContentLength();
            int totalOfRead = 0;
            int countOfRead = 0;
            int bufferSize = 1024;
            byte destinationData[] = new byte[bufferSize];
            String returnMessage = null;
            // Codes below 400 count as success. For 404 the result is "@@ERRORCODE@@404" and
            // nothing is written.
            if (urlConnection.getResponseCode() < 400) {
                // define InputStreams to read from the URLConnection.
                InputStream is = urlConnection.getInputStream();
                // define destination file
                File destinationFile = new File(directory, fileName);
                // read contents
                BufferedInputStream bis = new BufferedInputStream(is);
                // read bytes to buffer
                ByteArrayOutputStream baf = new ByteArrayOutputStream();
                while ((countOfRead = bis.read(destinationData, 0, bufferSize)) != -1) {
                    baf.write(destinationData, 0, countOfRead);
                    totalOfRead += countOfRead;
                    // Called directly on the worker thread, not through publishProgress, once per
                    // read, e.g. ("2048", "10240") once reads of a 10240-byte file total 2048
                    // bytes.
                    listener.onProgress("" + totalOfRead, "" + lengthOfFile);
                }
                // write buffer to file
                FileOutputStream fos = new FileOutputStream(destinationFile);
                fos.write(baf.toByteArray());
                fos.flush();
                fos.close();
                bis.close();
                baf.close();
                // close InputStream
                is.close();
                returnMessage = "OK";
            } else {
                returnMessage = "@@ERRORCODE@@" + urlConnection.getResponseCode();
            }
            return returnMessage;
        } catch (Exception e) {
            return "@@ERRORMESSAGE@@" + e.getMessage();
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
    }

    @Override
    public void onPostExecute(String errorCodeOrMessage) {
        try {
            // The tags are matched anywhere in the string. Any other string, normally "OK", goes
            // to onSuccess.
            if ((errorCodeOrMessage.contains("@@ERRORCODE@@")) || (errorCodeOrMessage.contains("@@ERRORMESSAGE@@"))) {
                listener.onError(errorCodeOrMessage);
            } else {
                listener.onSuccess(errorCodeOrMessage);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onProgressUpdate(String... values) {
        listener.onProgress(values);
    }

    public String buildQuery(LinkedHashMap<String, Object> params) throws UnsupportedEncodingException {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            String param_key = entry.getKey();
            Object param_value = entry.getValue();
            if (first) {
                first = false;
            } else {
                result.append("&");
            }
            result.append(URLEncoder.encode(param_key, "UTF-8"));
            result.append("=");
            // Each value is cast to String, so a non-String value throws ClassCastException, which
            // doInBackground returns as an error message. Keys and values are both UTF-8
            // URL-encoded, e.g. "a b" becomes "a+b".
            result.append(URLEncoder.encode((String) param_value, "UTF-8"));
        }
        return result.toString();
    }
}
