/*
 * Downloads an APK via DownloadManager while showing its progress in a dialog. downNewApk enqueues
 * the request, stores the id in the field and in SharedPreferences, then registers
 * DownloadChangeObserver on the downloads content URI. Each change event queries that id and posts
 * a progress update to the handler. The posted task creates or updates the dialog and, once the
 * download succeeds or fails, dismisses it and unregisters the observer. The handler carries both
 * the observer callbacks and the dialog work, so its thread must be one that may touch UI.
 */
package rendavik.cs.com.rendavik.util;

import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;

public class UpdateNewVersion {

    /**
     * Registered with descendants included, so a change to any row under it fires onChange; the
     * observer therefore filters by downloadId.
     */
    public static final Uri CONTENT_URI = Uri
            .parse("content://downloads/my_downloads");

    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 0x7f;

    /**
     * Written by downNewApk and read at each change event, so every registered observer follows
     * the most recently enqueued download.
     */
    private long downloadId;

    private Context context;
    private Handler handler;
    /**
     * Created on the first progress update and reused afterwards.
     */
    private ProgressDialog mProgress;

    public UpdateNewVersion(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;

    }

    class DownloadChangeObserver extends ContentObserver {

        public DownloadChangeObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            DownloadManager downManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            final Cursor cursor = downManager.query(query);
            // A null or empty cursor, such as when the row no longer exists, posts nothing.
            if (cursor != null && cursor.moveToFirst()) {
                final int fileSizeIdx = cursor
                        .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                final int bytesDLIdx = cursor
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                final int bytes = cursor.getInt(bytesDLIdx);
                final int total = cursor.getInt(fileSizeIdx);
                final int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                // The values are copied into final locals so the cursor can be closed below before
                // the posted task runs.
                handler.post(new Runnable() {

                    @Override
                    public void run() {
                        Log.i("text", bytes + "/" + total);
                        updateDownloadProgress(bytes, total);
                        // the download has ended: close the progress and stop watching
                        if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED) {
                            mProgress.dismiss();
                            context.getContentResolver().unregisterContentObserver(DownloadChangeObserver.this);
                        }
                    }

                });

            }
            if (cursor != null) {
                cursor.close();
            }

        }
    }


    public void downNewApk(String url) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        Uri uri = Uri.parse(url);
        DownloadManager.Request request = new DownloadManager.Request(uri);

        String fileName = url.substring(url.lastIndexOf("/") + 1);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,
                fileName);

        request.setDescription("下载新版本");

        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setMimeType("application/vnd.android.package-archive");

        request.allowScanningByMediaScanner();
        request.setVisibleInDownloadsUi(true);

        downloadId = downloadManager.enqueue(request);

        SharedPreferences sPreferences = context.getSharedPreferences(
                "downloadcomplete", 0);
        sPreferences.edit().putLong("refernece", downloadId).commit();

        // Registered only after downloadId is assigned, so the first event already queries the
        // right row.
        DownloadChangeObserver downloadObserver = new DownloadChangeObserver(
                handler);

        context.getContentResolver().registerContentObserver(CONTENT_URI, true,
                downloadObserver);
    }

    private void updateDownloadProgress(int bytes, int total) {

        if (mProgress == null) {
            mProgress = new ProgressDialog(context);
            mProgress.setTitle("正在下载");
            mProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgress.setCancelable(false);
            mProgress.setCanceledOnTouchOutside(false);
            mProgress.setProgressNumberFormat("%dM/%dM");

            mProgress.show();
        }
        // Integer division gives whole MiB: 5,500,000 of 12,000,000 bytes shows "5M/11M". Anything
        // under 1 MiB, or a total of -1 while the size is unknown, shows 0.
        mProgress.setMax(total / 1024 / 1024);
        mProgress.setProgress(bytes / 1024 / 1024);

    }
}
