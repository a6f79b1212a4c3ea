/*
 * Handles downloads started by the web page. It first dismisses and clears any loading dialog, and
 * without camera and both storage permissions it only requests them. Otherwise the file is fetched
 * into the app's own external Downloads directory, under a name guessed from the URL,
 * Content-Disposition and MIME type, while a progress dialog shows. On success the file is opened
 * with an ACTION_VIEW intent whose type comes from its extension.
 */
package app.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.webkit.DownloadListener;
import android.webkit.MimeTypeMap;
import android.webkit.URLUtil;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.LinkedHashMap;

import my.gov.norlenix.jkr.lib.dialog.ProgressDialogFragment;
import my.gov.norlenix.jkr.lib.network.DownloadTask;
import my.gov.norlenix.jkr.PAGE_Webview;
import my.gov.norlenix.jkr.lib.tool.SystemHelper;

public class WebDownloadListener implements DownloadListener {

    public final PAGE_Webview webview;

    public WebDownloadListener(PAGE_Webview webview) {
        this.webview = webview;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {

        if (this.webview.dialogHelper != null) {
            try {
                this.webview.dialogHelper.dismiss();
                // Set to null because PageWebViewClient's onPageStarted creates a dialog only when
                // this field is null, so the next page start shows a fresh one.
                this.webview.dialogHelper = null;
            }
            catch (Exception ex){}
        }

        // If any of the three checks fails, the permissions are requested and no download starts.
        if (
            !SystemHelper.hasCameraPermission(this.webview)
            || !SystemHelper.hasWriteStoragePermission(this.webview)
            || !SystemHelper.hasReadStoragePermission(this.webview)
        ) {
            SystemHelper.requestPermissions(this.webview);
        } else {
            final DownloadTask downloadTask = new DownloadTask();

            // No request parameters are added for web downloads.
            LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

            final ProgressDialogFragment progressBox = new ProgressDialogFragment();
            progressBox.task = downloadTask;
            progressBox.show(this.webview.getSupportFragmentManager(), "LOADING");

            // App-specific external storage, so the path lies inside the app's own files area.
            File directory = this.webview.getExternalFilesDir(
                Environment.DIRECTORY_DOWNLOADS
            );

            String path = directory.getAbsolutePath();
            // For example, no Content-Disposition and a URL ending in report.pdf gives report.pdf;
            // the same name is used to write and later open the file.
            String fileName = URLUtil.guessFileName(url, contentDisposition, mimetype);

            DownloadTask.DownloadListener listener = new DownloadTask.DownloadListener() {
                @Override
                public void onSuccess(String result) {
                    progressBox.dismiss();

                    // When showIfError returns true, handling stops and the file is not opened.
                    if (SystemHelper.showIfError(webview, result)) {
                        return;
                    }

                    String extension = MimeTypeMap.getFileExtensionFromUrl(fileName);
                    String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    // Same directory and name the task was given, so this points at the downloaded
                    // file.
                    File file = new File(directory, fileName);

                    if (mimeType == null) {
                        mimeType = "*/*";
                    }

                    Uri data = Uri.fromFile(file);

                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        data = FileProvider.getUriForFile(
                            webview.getApplicationContext(),
                            webview.getPackageName() + ".fileprovider",
                        new File(data.getPath()));
                    }

                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(data, mimeType);

                    // Lets the viewing app read the content URI.
                    i.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                    webview.startActivity(i);
                }

                @Override
                public void onError(String error) {
                    progressBox.dismiss();
                    SystemHelper.showIfError(webview, error);
                }

                @Override
                public void onProgress(final String... progress) {

                    // View updates are posted to the UI thread, the only thread allowed to change
                    // views.
                    webview.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Same calculation as the percentage label: done * 100 / total, e.g.
                            // 300 of 1200 -> 25%, in long so large files do not overflow; an
                            // unknown or zero total shows 0%.
                            long total = Long.parseLong(progress[1]);
                            int percent = total > 0 ? (int) (Long.parseLong(progress[0]) * 100 / total) : 0;
                            progressBox.percentView.setText(new StringBuilder().append(percent).append("%").toString());
                            progressBox.sizeView.setText(Integer.parseInt(progress[0]) + "/" + Integer.parseInt(progress[1]));
                            progressBox.progressBar.setProgress(percent);
                        }
                    });
                }
            };

            downloadTask.url = url;
            downloadTask.params = params;
            downloadTask.directory = path;
            downloadTask.fileName = fileName;
            downloadTask.listener = listener;
            downloadTask.execute();
        }
    }
}
