/*
 * Downloads an update APK in the background, shows its progress in a custom notification and, if
 * the saved file is this app's own package with matching signatures, hands it to the system
 * installer. onPreExecute must run first, because it builds the notification, its RemoteViews and
 * the static notificationManager that doInBackground and onProgressUpdate use. The download loop
 * publishes the fraction done, and onProgressUpdate redraws notification 102 from it. A final
 * value of 1.0 queues a delayed cancel on the shared dismissHandler, and onPostExecute then checks
 * the file with isOwnApk before starting the install screen.
 */
package com.mivono.weather.util;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.FileProvider;

import com.mivono.weather.MainActivity;
import com.mivono.weather.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.NumberFormat;
import java.util.Arrays;
import java.util.HashSet;

public class ApkDownloadTask extends AsyncTask<Void,Double,String> {
    private DownloadInfo downloadInfo = null;
    public static Handler dismissHandler = new DismissHandler();

    /**
     * A message with what 1 removes the download notification (id 102). What 0, sent for every
     * partial update, does nothing.
     */
    private static class DismissHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    break;
                case 1:
                    notificationManager.cancel(102);
                    break;
            }
        }
    }
    /**
     * Static and shared by every task, but only assigned in onPreExecute, so DismissHandler,
     * doInBackground and onProgressUpdate need that call to have run first.
     */
    public static NotificationManagerCompat notificationManager;
    /**
     * The custom layout whose progress bar and texts onProgressUpdate changes. The notification
     * built in onPreExecute holds this same view, so the changes appear on the next notify.
     */
    private RemoteViews notificationView;
    private Notification notification;
    private Context context;
    public ApkDownloadTask(Context context,DownloadInfo downloadInfo){
        this.downloadInfo = downloadInfo;
        this.context = context;
    }
    /**
     * Returns channelID after registering the channel on Android 8 and later. Before that it
     * returns null, and NotificationCompat.Builder then uses no channel.
     */
    private String createChannel(String channelID, String channelName, int importance) {
        //创建Notification Channel的Id
        //如果SDK版本>=26(Android 8)，进行相关处理
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //获取Notification管理器
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                //创建Notification Channel对象
            NotificationChannel notificationChannel = new NotificationChannel(channelID, channelName, importance);
            //将Notification Channel提交给系统
            notificationManager.createNotificationChannel(notificationChannel);
            //返回Id
            return channelID;
        }
        //返回null
        return null;
    }
    /**
     * Saves the response body as calendar.apk in downloadPath and returns its absolute path. It
     * returns null when external storage is not mounted or the folder cannot be created, and
     * network or file errors propagate as IOException. An empty url or path falls back to a
     * built-in URL and a Calendar folder in external storage.
     */
    @SuppressWarnings("all")
    private String downloadFile(String downloadUrl,long downloadSize,String downloadPath) throws IOException {
        String appPath = null;
        //如果sd卡存在
        if(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
            if(downloadUrl==null||"".equals(downloadUrl)){
                downloadUrl = "http://static.download.example/static/calendar/calendar.apk";
            }
            if(downloadPath==null||"".equals(downloadPath)){
                downloadPath = Environment.getExternalStorageDirectory().getAbsolutePath()
                        + File.separator + "Calendar";
            }
            File filePath = new File(downloadPath);
            // mkdirs() is only tried when the folder is missing, and a failure to create it skips
            // the download and leaves the result null.
            if(filePath.exists() || filePath.mkdirs()){
                //在SD卡上创建一个文件
                File file = new File(downloadPath,"calendar.apk");
                //创建URL并链接
                URL url = new URL(downloadUrl);
                HttpURLConnection httpURLConnection = (HttpURLConnection)url.openConnection();
                httpURLConnection.setRequestMethod("GET");
                httpURLConnection.setDoInput(true);
                //设置超时
                httpURLConnection.setConnectTimeout(30 * 1000);
                httpURLConnection.setReadTimeout(30 * 1000);
                //获得文件的长度
                long contentLength;
                //出错时也关闭流并断开连接
                try (BufferedInputStream bis = new BufferedInputStream(
                        httpURLConnection.getInputStream());
                     //创建文件输出流来保存这个文件
                     BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(file,false))) {
                    byte[] buffer = new byte[2048];
                    int len;
                    long progress = 0;
                    // oldTime starts at 0, so the first chunk always passes the 2-second check and
                    // progress shows at once. After that, updates come at most once every 2
                    // seconds.
                    long oldTime = 0;
                    contentLength = httpURLConnection.getContentLength();
                    // getContentLength gives -1 when the server sends no length, so the caller's
                    // expected size is used instead. For example, 1,000,000 bytes read of
                    // 4,000,000 publishes 0.25. If both lengths are 0 the ratio is infinite, and
                    // onProgressUpdate takes its completion branch.
                    if(contentLength<=0){
                        contentLength = downloadSize;
                    }
                    while((len = bis.read(buffer))!=-1){
                        bos.write(buffer,0,len);
                        progress += len;
                        if(System.currentTimeMillis()-oldTime>2000) {
                            publishProgress((double) progress / (double) contentLength);
                            oldTime = System.currentTimeMillis();
                        }
                    }
                } finally {
                    // Try-with-resources closes both streams before this finally runs, whether the
                    // copy finished or threw.
                    httpURLConnection.disconnect();
                }
                // Sent after the loop so the 100% state and its delayed cancel happen even when
                // the last throttled update was below 1.
                publishProgress(1.0);
                appPath = file.getAbsolutePath();
            }
        }
        return appPath;
    }
    @Override
    protected String doInBackground(Void... voids) {
        //下载文件的URL地址
        String fileUrl = downloadInfo.url;
        try {
            // A null path selects the default folder. A null url becomes "", which downloadFile
            // replaces with its built-in URL.
            return downloadFile(fileUrl==null?"":fileUrl, downloadInfo.size,null);
        } catch (IOException e) {
            e.printStackTrace();
        }finally {
            // Removes the notification when background work ends, on success or failure. Progress
            // updates are delivered later on the main thread, so a 100% notification posted after
            // this is removed by the delayed what 1 message instead.
            notificationManager.cancel(102);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String appPath) {
        // Messages already queued keep their target handler, so a pending cancel still fires.
        // onPreExecute of the next task creates a new handler.
        dismissHandler = null;
        //下载的文件不是本应用、本签名的安装包（被换掉了）也算下载失败，不安装
        if(appPath==null || !isOwnApk(context, appPath)){
            Toast.makeText(context,"下载失败",Toast.LENGTH_SHORT).show();
        }else {
            //安装
            Intent intent = new Intent(Intent.ACTION_VIEW);

            File file = new File(appPath);

            Uri uri ;
            //增加读写权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
            } else {//普通的File转Uri
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        }

    }

    /**
     * Whether the APK file at apkPath is this app's own package signed with the installed app's
     * own certificates, so that installing it is a genuine update and not an APK that another app
     * or the network put in the shared storage. GET_SIGNATURES gives, for a key rotated by the
     * APK's proven signing lineage, the original certificate, on the APK and the installed app
     * alike, so such an update still matches.
     */
    @SuppressWarnings("deprecation")
    public static boolean isOwnApk(Context context, String apkPath) {
        PackageManager pm = context.getPackageManager();
        PackageInfo apk = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
        // getPackageArchiveInfo gives null when the file cannot be parsed as an APK. A different
        // package name rejects the file before any certificates are read.
        if (apk == null || !context.getPackageName().equals(apk.packageName)) {
            return false;
        }
        try {
            Signature[] own = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            // Certificates are compared as sets, so their order and duplicates don't matter. An
            // APK reporting no signatures fails even when the installed app reports none either.
            return apk.signatures != null && apk.signatures.length > 0 && own != null
                    && new HashSet<>(Arrays.asList(apk.signatures)).equals(new HashSet<>(Arrays.asList(own)));
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the app's own package info cannot be found, which counts as no match.
            return false;
        }
    }

    @Override
    protected void onProgressUpdate(Double... values) {
        String percentText;
        // Completion branch: it fills the bar, changes the title and schedules the cancel 3
        // seconds later, so the finished state stays visible briefly. After onPostExecute has
        // cleared dismissHandler, no cancel is queued from here.
        if(values[0]>=1.0){
            if(dismissHandler!=null){
                Message message = new Message();
                message.obj = 1.0;
                message.what = 1;
                dismissHandler.sendMessageDelayed(message,3 * 1000);
            }
            percentText = "100%";
            notificationView.setProgressBar(R.id.download_progress_notify, 100, 100, false);
            notificationView.setTextViewText(R.id.download_text_notify, percentText);
            notificationView.setTextViewText(R.id.download_title_notify,"下载完成");
        }else {
            // The percent format multiplies by 100 and rounds, while the bar truncates. For
            // example, 0.256 shows "26%" in English locales, but the bar is set to 25.
            NumberFormat numberFormat = NumberFormat.getPercentInstance();
            percentText = numberFormat.format(values[0]);
            if(dismissHandler!=null){
                Message message = new Message();
                message.obj = values[0];
                message.what = 0;
                dismissHandler.sendMessage(message);
            }
            notificationView.setProgressBar(R.id.download_progress_notify, 100, (int) (values[0] * 100), false);
            notificationView.setTextViewText(R.id.download_text_notify, percentText);
        }

        // Posting again under the same id replaces the notification already shown instead of
        // adding a new one.
        notificationManager.notify(102, notification);
    }

    @Override
    protected void onPreExecute() {
        if (dismissHandler == null) {
            //上一个任务结束时置空了，这个任务的完成通知也要能收起
            dismissHandler = new DismissHandler();
        }
        notificationManager = NotificationManagerCompat.from(context);
        notificationView = new RemoteViews(context.getPackageName(),R.layout.download_notification);
        Intent mainIntent = new Intent(context, MainActivity.class);
        mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Tapping opens MainActivity, and CLEAR_TOP removes activities above an existing instance.
        // Together with setAutoCancel, the tap also dismisses the notification.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        String ChannelID = "my_channel_ID";
        String ChannelNAME = "my_channel_NAME";
        int importance = NotificationManager.IMPORTANCE_HIGH;
        String channelId = createChannel(ChannelID, ChannelNAME, importance);
        // setOngoing keeps the user from swiping it away, so only cancel(102) or a tap removes it.
        notification = new NotificationCompat.Builder(context, channelId)
                .setContentIntent(pendingIntent)
                .setTicker("正在下载")
                .setSmallIcon(R.mipmap.calendar_icon)
                .setPriority(Notification.PRIORITY_HIGH)
                .setCustomContentView(notificationView)
                .setOngoing(true)
                .setWhen(System.currentTimeMillis())
                .setAutoCancel(true)
                .build();
    }
}
