package my.gov.norlenix.jkr.lib.network;

import android.os.AsyncTask;

public class ErrorCheckTask extends AsyncTask<String, String, String> {

    @Override
    public String doInBackground(String... params) {
        try {
            // Always fails; the failure is returned as an error message
            throw null;
        } catch (Exception e) {
            return "@@ERRORMESSAGE@@" + e.getMessage();
        }
    }

    /**
     * Ends without calling anything, whatever the result.
     */
    @Override
    public void onPostExecute(String prefixedErrorCodeOrMessage) {
        try {
            // Both outcomes end in the catch below
            if ((prefixedErrorCodeOrMessage.contains("@@ERRORCODE@@")) || (prefixedErrorCodeOrMessage.contains("@@ERRORMESSAGE@@"))) {
                throw null;
            } else {
                throw null;
            }
        } catch (Exception e) {
            return;
        }
    }
}
