/*
 * Checks the server config for a newer build, asks the user to update, then downloads, verifies
 * and installs it. scheduleUpdateCheck stores the activity and later calls showUpdatePrompt, which
 * opens the prompt dialog. Its confirm button calls startDownload, which runs UpdateDownloadTask.
 * That task shows a progress dialog, then on a background thread fetches a patch or a full APK
 * with HTTP Range resume, checks MD5 and signature, and merges a patch with the installed APK.
 * Progress goes to the dialog, or to an ongoing notification once the user sends the download to
 * the background; on success apkFile goes to the package installer.
 */
package com.obtara.easylive.update;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.tortavio.live.R;
import com.obtara.easylive.global.GlobalConfigManager;
import com.obtara.easylive.model.UpdateInfo;
import com.obtara.easylive.net.HttpClientFactory;
import com.obtara.easylive.net.HttpGetRequest;
import com.obtara.easylive.pages.main.activitys.MainActivity;
import com.obtara.easylive.storage.digest.Md5Util;
import com.obtara.easylive.ui.DialogUtils;
import com.obtara.easylive.utils.CommonDialog;
import com.obtara.easylive.utils.DeviceUtils;
import com.obtara.easylive.utils.DeviceUtils2;
import com.obtara.easylive.utils.EmptyUtils;
import com.obtara.easylive.utils.FileHelper;
import com.obtara.easylive.utils.PackageSignatureUtil;
import com.obtara.easylive.utils.PatchUtils;
import com.obtara.easylive.utils.SerializableUtils;
import com.obtara.easylive.utils.SizeUtils;
import com.obtara.easylive.utils.StorageUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.commons.io.IOUtils;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;

/**
 * Holds the UI and download state for one update flow; the activity field is set only by
 * scheduleUpdateCheck, and the dialogs, the download task and the notification all read it.
 */
public class UpdateManager {
    /**
     * Created by showDownloadProgress and set back to null by dismissProgressDialog; whether it is
     * showing decides if the task sends progress to the dialog or to the notification.
     */
    private CommonDialog progressDialog;
    private Dialog updateDialog;

    /**
     * Views inside the progress dialog's inflated layout; each new dialog replaces them.
     */
    private TextView progressText;
    private ProgressBar progressBar = null;

    /**
     * Stays null until scheduleUpdateCheck runs, and showUpdateDialog returns early while it is
     * null.
     */
    private Activity activity;

    /**
     * The manager is fetched lazily wherever it is needed; notificationViews is non-null only on
     * the custom-layout path, and updateDownloadNotification uses that to choose how to refresh.
     */
    NotificationManager notificationManager = null;
    Notification notification = null;
    RemoteViews notificationViews;

    /**
     * Sizes in dp, converted to pixels with SizeUtils.dip2px when the prompt window is laid out.
     */
    private int dialogWidth = 250;
    private int dialogHeight = 392;
    /**
     * Matched against the server's mustupdate value: showUpdateDialog hides the cancel button if
     * the value contains either flag, while an exact match with mustUpdateFlag blocks Back and
     * removes the progress dialog's background button.
     */
    private String randomUpdateFlag = "random";
    private String mustUpdateFlag = "must";

    /**
     * Copied from the server config in showUpdatePrompt so that showDownloadProgress can read it
     * later when it builds the progress dialog.
     */
    private String mustUpdate;
    /**
     * Kept so a second tap on confirm does not start another download while this one is
     * unfinished.
     */
    UpdateDownloadTask downloadTask;

    // 下载完成后安装
    private File apkFile;

    /**
     * 构造方法
     */
    public static UpdateManager create() {
        // Each call returns a separate instance, so dialogs, task and activity are not shared
        // between callers.
        return new UpdateManager();
    }

    /**
     * 是否提示新版本
     */
    public void scheduleUpdateCheck(final Activity activity) {
        this.activity = activity;
        // The prompt is only scheduled when the server config has both an update URL and an MD5,
        // and its version code is above the installed one; it appears 5000 ms later on the
        // stored activity.
        if (isUpdateAvailable()) {
            SerializableUtils.postDelayed(new Runnable() {

                @Override
                public void run() {
                    showUpdatePrompt(UpdateManager.this.activity);
                }
            }, 5000);
        }
    }

    /**
     * 返回是否有更新包
     */
    private static boolean isUpdateAvailable() {
        // Reads the update info from the global server config on each call; a missing entry
        // returns false.
        UpdateInfo updateInfo = GlobalConfigManager.getInstance().getServerConfig().getUpdateinfo();
        if (EmptyUtils.isNull(updateInfo)) {
            return false;
        }
        String updateUrl = updateInfo.getUpdateurl();
        String updateMd5 = updateInfo.getUpdatemd5();
        // An equal version code does not count as available, because the comparison is >.
        if (!TextUtils.isEmpty(updateUrl)
                && !TextUtils.isEmpty(updateMd5)
                && updateInfo.getVersioncode() > DeviceUtils.getVersionCode()) {
            return true;
        }
        return false;
    }

    /**
     * 显示更新提示
     */
    public void showUpdatePrompt(Activity activity) {
        // Unlike scheduleUpdateCheck, this does no version or URL check, so a direct call shows
        // the prompt whenever update info exists; null or empty server text falls back to the
        // update_message string.
        UpdateInfo updateInfo = GlobalConfigManager.getInstance().getServerConfig().getUpdateinfo();
        if (EmptyUtils.isNull(updateInfo)) {
            return;
        }
        String updateinfo = updateInfo.getUpdateinfo();
        if (updateinfo == null || "".equals(updateinfo)) {
            updateinfo = activity.getString(R.string.update_message);
        }

        // Stored in the field because showDownloadProgress reads it after the prompt has closed.
        mustUpdate = updateInfo.getMustupdate();
        showUpdateDialog(mustUpdate, updateinfo);
    }

    /**
     * 开始下载
     */
    private void startDownload() {
        // An AsyncTask can execute only once, so a finished task is replaced. A task that is still
        // pending is executed, and a running one is left alone. For example, a first tap creates
        // and runs a task, a second tap while it is RUNNING does nothing, and a tap after FINISHED
        // builds a new one.
        if (downloadTask == null || downloadTask.getStatus() == AsyncTask.Status.FINISHED) {
            downloadTask = new UpdateDownloadTask();
        }
        if (downloadTask.getStatus() != AsyncTask.Status.RUNNING) {
            downloadTask.execute();
        }
    }

    /**
     * Called from the task's onPreExecute on the UI thread; a dialog that is already showing is
     * reused, otherwise a fresh layout is inflated with its bar reset to 0.
     */
    public void showDownloadProgress(final Activity activity) {

        if (activity.isFinishing()) {
            return;
        }
        if (progressDialog == null
                || !progressDialog.isShowing()) {
            // 自定义dialog
            LayoutInflater inflater = LayoutInflater.from(activity);
            View uploadView = inflater.inflate(
                    com.obtara.easylive.appunion.R.layout.el_upload_popup_box, null);

            progressBar = (ProgressBar) uploadView
                    .findViewById(com.obtara.easylive.appunion.R.id.upload_progress);
            progressBar.setProgress(0);
            progressText = (TextView) uploadView.findViewById(com.obtara.easylive.appunion.R.id.progress_text);

            // With an exact "must" value the dialog has no button, so the user cannot leave it.
            // Otherwise the background button posts the notification and dismisses the dialog, and
            // from then on the task sees a hidden dialog and sends progress to the notification.
            if (mustUpdateFlag.equals(mustUpdate)) {
                progressDialog = DialogUtils.createCommonDialog(activity,
                        activity.getString(R.string.update_download),
                        uploadView, null,
                        null
                );
            } else {
                progressDialog = DialogUtils.createCommonDialog(activity,
                        activity.getString(R.string.update_download),
                        uploadView, activity.getString(R.string.update_run_background),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                showDownloadNotification(activity);
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
        // Applied on both paths, so only the button or dismissProgressDialog can close the dialog.
        progressDialog.setCancelable(false);
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
    }

    public void updateProgress(int progress) {
        // For an int, the 0.5 test passes from 1 upward, so a progress of 0 is never written;
        // exceptions from the view writes are caught and printed so a failed UI update does not
        // reach the task.
        if (progress > 0.5 && !activity.isFinishing()) {
            try {
                progressText.setText(progress + "%");
                progressBar.setProgress(progress);
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    /**
     * Nulling the field makes the next showDownloadProgress build a new dialog; a dialog already
     * hidden through the background button keeps its reference.
     */
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
            progressDialog = null;
        }

    }

    /**
     * Builds the first ongoing notification at 0%. When DeviceUtils2.isOppo() returns true it uses
     * the shared Notification.Builder; otherwise it uses a Notification with a RemoteViews layout,
     * whose views later updates change in place.
     */
    private void showDownloadNotification(Activity activity) {
        notificationManager = (NotificationManager) activity
                .getSystemService(Context.NOTIFICATION_SERVICE);

        if (DeviceUtils2.isOppo()) {
            notification = buildProgressNotification(activity, 0);
        } else {
            notification = new Notification(
                    com.obtara.easylive.appunion.R.drawable.el_ic_launcher_21,
                    activity.getString(R.string.downloading_new_version),
                    System.currentTimeMillis());
            notificationViews = new RemoteViews(
                    activity.getPackageName(),
                    com.obtara.easylive.appunion.R.layout.el_download_notification);
            notificationViews.setProgressBar(com.obtara.easylive.appunion.R.id.pb,
                    100, 0,
                    false);
            notificationViews.setTextViewText(
                    com.obtara.easylive.appunion.R.id.down_tv,
                    activity.getString(R.string.update_progress, "0%"));
            notification.contentView = notificationViews;
        }

        // Tapping the notification opens MainActivity.
        Intent intent = new Intent(activity, MainActivity.class);
        notification.contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);

        // 不自动消失
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // The same fixed id is used by updateDownloadNotification and cancelNotification, so later
        // calls replace or remove this one entry.
        notificationManager.notify(12934445, notification);
    }

    /**
     * Does nothing until showDownloadNotification has created a notification. For example, a
     * progress of 1 while the dialog is still showing is routed here and dropped, because
     * notification is null.
     */
    private void updateDownloadNotification(
            Activity activity,
            int progress) {
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }

        if (notification != null) {
            // A RemoteViews-based notification is refreshed in place; the builder-based one is
            // rebuilt with the new progress.
            if (notificationViews != null) {
                notificationViews.setProgressBar(com.obtara.easylive.appunion.R.id.pb,
                        100, progress,
                        false);
                notificationViews.setTextViewText(
                        com.obtara.easylive.appunion.R.id.down_tv,
                        activity.getString(R.string.update_progress, progress + "%"));
                notification.contentView = notificationViews;
            } else {
                notification = buildProgressNotification(activity, progress);
            }

            Intent intent = new Intent(activity, MainActivity.class);
            // The content intent and ongoing flag are set again on each refresh, because a rebuilt
            // notification starts without them.
            notification.contentIntent = PendingIntent.getActivity(activity, 0, intent, 0);
            notification.flags |= Notification.FLAG_ONGOING_EVENT;
            notificationManager.notify(12934445, notification);
        }
    }

    /**
     * 兼容
     */
    private Notification buildProgressNotification(
            Activity activity,
            int progress) {
        // One builder is kept and reused, so each call only changes its title, progress and icon
        // before building.
        if (notificationBuilder == null) {
            notificationBuilder = new Notification.Builder(activity);
        }

        notificationBuilder.setContentTitle(activity.getString(R.string.update_progress, progress + "%"));
        notificationBuilder.setProgress(100, progress, false);

        // 设置通知中心的小图标
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            notificationBuilder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_21);
            notificationBuilder.setColor(Color.WHITE);
        } else {
            notificationBuilder.setSmallIcon(com.obtara.easylive.appunion.R.drawable.el_ic_launcher_push);
        }
        return notificationBuilder.build();
    }

    /**
     * Created lazily by buildProgressNotification and kept for the life of this manager.
     */
    private Notification.Builder notificationBuilder;

    /**
     * 取消通知
     */
    private void cancelNotification(Activity activity) {
        // Fetches the manager if none has been stored yet, then removes the notification with the
        // shared fixed id; both installApk and onCancelled rely on it.
        if (notificationManager == null) {
            notificationManager = (NotificationManager) activity
                    .getSystemService(Context.NOTIFICATION_SERVICE);
        }
        notificationManager.cancel(12934445);
    }

    /**
     * 安装新版本
     */
    private void installApk(Activity activity) {
        // The ongoing notification is removed first so it does not stay after the installer opens.
        cancelNotification(activity);

        // A VIEW intent with the APK MIME type opens the system package installer on the URI from
        // FileHelper.getFileUri.
        Intent install_intent = new Intent("android.intent.action.VIEW");
        install_intent.setDataAndType(FileHelper.getFileUri(apkFile),
                "application/vnd.android.package-archive");
        install_intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            install_intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }

        activity.startActivity(install_intent);
    }

    /**
     * Works on the stored activity field rather than a parameter. The dialog object is created
     * once, and later calls dismiss it before showing it again.
     */
    private void showUpdateDialog(String mustUpdate, String text) {
        if (activity == null || activity.isFinishing()) {
            return;
        }

        View updateViewLayout = LayoutInflater.from(activity).inflate(com.obtara.easylive.appunion.R.layout.el_dialog_update, null);
        // Going by the view ids, mOncelRrefreshBtn is the cancel view and mCancleRrefreshBtn is
        // the confirm view.
        TextView mOncelRrefreshBtn = (TextView) updateViewLayout
                .findViewById(com.obtara.easylive.appunion.R.id.el_update_cancel_tv);
        TextView mCancleRrefreshBtn = (TextView) updateViewLayout
                .findViewById(com.obtara.easylive.appunion.R.id.el_update_ok_tv);

        TextView mTitleTextView = (TextView) updateViewLayout
                .findViewById(com.obtara.easylive.appunion.R.id.el_update_dialog_title_tv);
        TextView mContentTextView = (TextView) updateViewLayout
                .findViewById(com.obtara.easylive.appunion.R.id.el_update_dialog_content_tv);

        // contains is used, so any value holding either flag hides cancel; for example "must" or
        // "random" hides it, while an empty value shows it.
        if (mustUpdate.contains(randomUpdateFlag)
                || mustUpdate.contains(mustUpdateFlag)) {
            mOncelRrefreshBtn.setVisibility(View.GONE);
        } else {
            mOncelRrefreshBtn.setVisibility(View.VISIBLE);
        }

        mTitleTextView.setText(activity.getResources().getString(R.string.update_title));
        mContentTextView.setText(text);
        mOncelRrefreshBtn.setText(Html.fromHtml("<u>" + activity.getResources().getString(R.string.update_cancel) + "</u>"));

        if (updateDialog == null) {
            updateDialog = DialogUtils.createCustomViewDialog(activity, updateViewLayout, false);
            // For an exact "must" match, the key listener returns true for Back and so consumes
            // it; other values return false and leave default key handling.
            if (mustUpdateFlag.equals(mustUpdate)) {
                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return event.getKeyCode() == KeyEvent.KEYCODE_BACK;
                    }
                });
            } else {
                updateDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return false;
                    }
                });
            }
        } else {
            updateDialog.dismiss();
        }

        // The window is centred and sized from the dp fields, 250 by 392 dp, turned into pixels
        // for this screen.
        Window window = updateDialog.getWindow();
        WindowManager.LayoutParams parmas = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        parmas.width = SizeUtils.dip2px(dialogWidth);
        parmas.height = SizeUtils.dip2px(dialogHeight);
        window.setAttributes(parmas);

        updateDialog.show();

        // Confirm starts the download first, and the task's onPreExecute opens the progress
        // dialog; the prompt is then dismissed.
        mCancleRrefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload();
                updateDialog.dismiss();
            }
        });

        mOncelRrefreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateDialog.dismiss();
            }
        });

    }

    /**
     * Its params are passed along but not read. The Integer values are percentages, and the
     * Boolean result decides whether to install.
     */
    public class UpdateDownloadTask extends AsyncTask<String, Integer, Boolean> {
        /**
         * allDownloadSize is the expected total length and downloadSize is the bytes already in
         * the file, which also serve as the resume offset; maxTaskTimes is the attempt budget.
         */
        private long allDownloadSize = 0;
        private long downloadSize = 0;
        public int progress = 0;
        private int maxTaskTimes = 3;

        @Override
        protected Boolean doInBackground(String... params) {
            return runDownload(params);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            onDownloadFinished(result);
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            updateProgress(values);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showDownloadProgress(activity);
        }

        /**
         * Tries up to three times with a 100 ms pause between failures. Trace: attempt 1 fails and
         * --maxTaskTimes gives 2, so it runs again; attempt 2 fails and gives 1, so it runs again;
         * attempt 3 fails and gives 0, so it returns false.
         */
        protected Boolean runDownload(String... params) {
            if (isCancelled()) {
                return false;
            }
            Boolean retValue = false;
            do {
                retValue = downloadAndVerify();

                if (!retValue) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {

                    }
                }
            } while (!retValue && (--maxTaskTimes > 0));
            return retValue;
        }

        /**
         * Caps the value at 100. The dialog is updated only while it shows and progress is above
         * 1; anything else goes to the notification, so 99 with the dialog hidden becomes a
         * notification at 99%.
         */
        protected void updateProgress(Integer... values) {
            super.onProgressUpdate(values);
            progress = Math.min(values[0], 100);
            if (progressDialog != null && progressDialog.isShowing() && progress > 1) {
                progressBar.setProgress(progress);
                UpdateManager.this.updateProgress(progress);
            } else {
                updateDownloadNotification(activity, progress);
            }
        }

        /**
         * The dialog is closed whatever the result, and the install starts only on true.
         */
        protected void onDownloadFinished(Boolean result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            if (result) {    // 下载完成后安装
                installApk(activity);
            }
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            dismissProgressDialog();
            cancelNotification(activity);
        }

        /**
         * Chooses the patch when both patch fields are set, otherwise the full APK. The file name
         * is built from the MD5, so a file left by an earlier attempt with the same MD5 is found
         * again and resumed or reused.
         */
        private Boolean downloadAndVerify() {
            UpdateInfo updateInfo = GlobalConfigManager.getInstance().getServerConfig().getUpdateinfo();
            if (EmptyUtils.isNull(updateInfo)) {
                return false;
            }
            String patchUrl = updateInfo.getPatchurl();
            String patchMd5 = updateInfo.getPatchmd5();
            String updateUrl = updateInfo.getUpdateurl();
            String updateMd5 = updateInfo.getUpdatemd5();

            String apkUrl = null;
            String apkMd5 = null;
            String fileName = null;

            if (!TextUtils.isEmpty(patchUrl) && !TextUtils.isEmpty(patchMd5)) {
                apkUrl = patchUrl;
                apkMd5 = patchMd5;
                fileName = apkMd5 + ".patch";
            } else if (!TextUtils.isEmpty(updateUrl) && !TextUtils.isEmpty(updateMd5)) {
                apkUrl = updateUrl;
                apkMd5 = updateMd5;
                fileName = apkMd5 + ".apk";
            }

            try {

                apkFile = StorageUtils.getApkFile(fileName);
                if (Log.isLoggable("TortavioUpdateAgent", Log.DEBUG)) {
                    Log.d("TortavioUpdateAgent", "patchUrl : " + patchUrl);
                    Log.d("TortavioUpdateAgent", "patchMd5 : " + patchMd5);

                    Log.d("TortavioUpdateAgent", "updateUrl : " + updateUrl);
                    Log.d("TortavioUpdateAgent", "updateMd5 : " + updateMd5);
                }

                if (apkFile == null) {
                    return false;
                }
                boolean skipDownload = false;
                // An existing file whose MD5 already matches skips the network and reports 99; a
                // mismatch keeps its length as the resume offset, so a 3 MB partial file resumes
                // at byte 3145728.
                if (!apkFile.exists()) {
                    apkFile.createNewFile();
                } else {
                    String fileMd5 = Md5Util.fileMd5(apkFile);
                    if (!TextUtils.isEmpty(fileMd5) && fileMd5.equals(apkMd5)) {
                        publishProgress(99);
                        skipDownload = true;
                    } else {
                        downloadSize = apkFile.length();
                    }
                }

                if (!skipDownload) {
                    if (Log.isLoggable("TortavioUpdateAgent", Log.DEBUG)) {
                        Log.d("TortavioUpdateAgent", "begin download file :" + apkFile.getAbsolutePath());
                    }
                    // This first request only reads the status and the content length; it is
                    // aborted without reading the body.
                    HttpClient client = HttpClientFactory.getClient();
                    HttpGetRequest request = new HttpGetRequest();
                    URI delegate = new URI(apkUrl);
                    request.setURI(delegate);

                    HttpResponse response = client.execute(request);
                    HttpEntity entity = response.getEntity();
                    int returnCode = response.getStatusLine().getStatusCode();
                    if (returnCode != 200) {
                        request.abort();
                        return false;
                    }
                    long contentLength = entity.getContentLength();
                    request.abort();
                    // An offset at or past the reported length cannot be a valid partial file, so
                    // the file is emptied and the download restarts from 0. For example, a full 10
                    // MB file with a wrong MD5 is discarded. HttpEntity reports a negative length
                    // when unknown, which also triggers this path when an offset exists.
                    if (downloadSize > 0 && downloadSize >= contentLength) {
                        if (Log.isLoggable("TortavioUpdateAgent", Log.DEBUG)) {
                            Log.d("TortavioUpdateAgent", "exist error file, remove it ant create new.");
                        }
                        publishProgress(0);
                        allDownloadSize = contentLength;
                        downloadSize = 0;
                        //删除文件重新下载
                        apkFile.delete();
                        apkFile.createNewFile();
                    }
                    if (Log.isLoggable("TortavioUpdateAgent", Log.DEBUG)) {
                        Log.d("TortavioUpdateAgent", "Range : {" + downloadSize + "-}");
                    }

                    request = new HttpGetRequest();
                    request.setURI(delegate);
                    // Asks for everything from the offset onward, such as bytes=3145728-.
                    request.addHeader("Range", "bytes=" + downloadSize + "-");
                    response = client.execute(request);
                    // A 200 means Range was ignored and the whole file follows, written from byte 0.
                    if (response.getStatusLine().getStatusCode() == 200) {
                        downloadSize = 0;
                    }
                    entity = response.getEntity();
                    int rangeCode = response.getStatusLine().getStatusCode();
                    // 206 is partial content for the Range; any status other than 200 or 206 fails
                    // this attempt.
                    if (rangeCode != 200 && rangeCode != 206) {
                        request.abort();
                        return false;
                    }
                    // The entity length is only what remains, so the offset is added below to get
                    // the total. Example: offset 4000000 and 6000000 remaining give 10000000, and
                    // after the next 1024 bytes the percent is 4001024*100/10000000, which is 40.
                    allDownloadSize = entity.getContentLength();
                    InputStream is = entity.getContent();
                    RandomAccessFile out = null;
                    try {
                        // Writing starts at the offset, so resumed bytes follow the existing ones
                        // and a 200 response, which resets the offset to 0, overwrites from the
                        // start.
                        out = new RandomAccessFile(apkFile, "rw");
                        out.seek(downloadSize);
                        allDownloadSize += downloadSize;

                        int len = -1;
                        byte[] temp = new byte[1024];

                        int percent = 0;
                        int preProgress = 0;
                        // Reads 1 KB at a time until the stream ends or the task is cancelled.
                        while (!isCancelled() && (len = is.read(temp)) > 0) {
                            downloadSize += len;
                            out.write(temp, 0, len);

                            percent = (int) (downloadSize * 100.0 / allDownloadSize);
                            // Only increases up to 99 are published, which limits UI updates to
                            // one per percent and leaves 100 for after verification.
                            if (percent > preProgress && percent <= 99) {
                                publishProgress(percent);
                                preProgress = percent;
                            }
                        }
                    } finally {
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                            }
                        }

                        // On cancel the request is aborted before the stream is closed.
                        if (isCancelled()) {
                            request.abort();
                        }
                        IOUtils.closeQuietly(is);
                    }
                }

                // 校验结束后无论结果如何都上报100
                if (apkFile.getName().endsWith(".patch")) {
                    // The patch must match patchMd5 before it is merged with the installed APK
                    // found by its package name.
                    String fileMd5 = Md5Util.fileMd5(apkFile);
                    if (TextUtils.isEmpty(fileMd5) || !fileMd5.equals(patchMd5)) {
                        publishProgress(100);
                        return false;
                    }
                    //合成新包
                    String sourcePath = DeviceUtils.getInstalledApkPath(activity, "com.tortavio");
                    if (TextUtils.isEmpty(sourcePath)) {
                        publishProgress(100);
                        return false;
                    }
                    // The merged output is named after the full APK's MD5 and stored in the
                    // alternate APK directory.
                    File combineApkFile = new File(StorageUtils.getApkDirAlt(), updateMd5 + ".apk");
                    int ret = PatchUtils.patch(sourcePath, combineApkFile.getAbsolutePath(), apkFile.getAbsolutePath());
                    // Any nonzero result from PatchUtils.patch counts as a failed merge.
                    if (ret != 0) {
                        publishProgress(100);
                        return false;
                    }
                    String signatureNew = PackageSignatureUtil.getApkSignature(combineApkFile.getAbsolutePath());
                    String signatureSource = PackageSignatureUtil.getInstalledSignature(activity, "com.tortavio");
                    String newFileMd5 = Md5Util.fileMd5(combineApkFile);
                    if (Log.isLoggable("TortavioUpdateAgent", Log.DEBUG)) {
                        Log.d("TortavioUpdateAgent", "signatureNew:" + signatureNew);
                        Log.d("TortavioUpdateAgent", "signatureSource:" + signatureSource);
                        Log.d("TortavioUpdateAgent", "newFileMd5:" + newFileMd5);
                    }
                    // The merged APK must carry the same signature as the installed app and match
                    // updateMd5; only then does apkFile switch to it.
                    if (TextUtils.isEmpty(signatureNew) || TextUtils.isEmpty(signatureSource) || !signatureNew.equals(signatureSource)
                            || TextUtils.isEmpty(newFileMd5) || !newFileMd5.equals(updateMd5)) {
                        publishProgress(100);
                        return false;
                    }
                    apkFile = combineApkFile;
                } else {
                    // 校验文件
                    String fileMd5 = Md5Util.fileMd5(apkFile);
                    if (TextUtils.isEmpty(fileMd5)) {
                        publishProgress(100);
                        return false;
                    }
                    if (!fileMd5.equals(updateMd5)) {
                        publishProgress(100);
                        return false;
                    }
                    String signatureNew = PackageSignatureUtil.getApkSignature(apkFile.getAbsolutePath());
                    String signatureSource = PackageSignatureUtil.getInstalledSignature(activity, "com.tortavio");
                    if (TextUtils.isEmpty(signatureNew) || TextUtils.isEmpty(signatureSource) || !signatureNew.equals(signatureSource)) {
                        publishProgress(100);
                        return false;
                    }
                }
                // Success reports 100 and returns true, so onPostExecute calls installApk with the
                // verified file.
                publishProgress(100);
                return true;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
