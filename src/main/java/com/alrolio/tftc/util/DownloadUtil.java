/*
 * Downloads an APK with the system DownloadManager and opens the package installer on it. Both
 * public methods save to a file under the app's external downloads directory whose name comes from
 * the url. Each enqueues the download and registers a DownloadReceiver on the application context,
 * tied to that download id. downloadAndInstall skips the download and opens the installer at once
 * when the file already exists, while startDownload always enqueues. The receiver opens the
 * installer when its download succeeds and unregisters itself once its own download completes;
 * until then, it opens the system downloads screen when a download notification is tapped.
 */
package com.alrolio.tftc.util;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.alrolio.tftc.R;

import java.io.File;

public class DownloadUtil {

  public static void downloadAndInstall(Context con, String url, String title,
      String desc) {
    try {
      // The whole url is the child name, so the existence check below finds only a file saved
      // earlier from the same url.
      final File file = new File(con.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url);

      if (file.exists()) {
        //已下载过，直接打开安装
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction("android.intent.action.VIEW");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          uri = FileProvider.getUriForFile(con, "com.alrolio.tftc.fileprovider", file);
          intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
          uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // If no activity handles the APK type, the catch shows a toast instead of letting the
        // exception escape.
        try {
          con.startActivity(intent);
        } catch (Exception e) {
          e.printStackTrace();
          android.widget.Toast.makeText(con, "没有找到打开此类文件的程序", android.widget.Toast.LENGTH_SHORT).show();
        }

      } else {
        //否则 开始下载
        //弹出Toast
        ToastUtil.show(con, con.getResources().getString(R.string.string_file_downloading));

        DownloadManager downloadManager = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
            Uri.parse(url));

        request.setTitle(title);
        request.setDescription(desc);

        // These two setters exist only from API 24, hence the version check; false lets the
        // download run without the device being idle or charging.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
          request.setRequiresDeviceIdle(false);
          request.setRequiresCharging(false);
        }
        request.setMimeType("application/vnd.android.package-archive");
        request.setDestinationUri(Uri.fromFile(file));
        //get downloadpath
        String downloadPath = file.getAbsolutePath();
        //获取download ID
        final long downloadId = downloadManager.enqueue(request);
        //注册下载完成监听者
        DownloadReceiver downloadReceiver = new DownloadReceiver(downloadId, downloadPath);

        IntentFilter filter = new IntentFilter();
        filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        //添加点击响应事件
        filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registered on the application context so the receiver outlives the calling Activity;
        // each call registers its own receiver.
        con.getApplicationContext().registerReceiver(downloadReceiver, filter);

      }

    } catch (Exception e) {
      // Any exception while preparing or enqueueing ends in this toast instead of reaching the
      // caller.
      ToastUtil.show(con, "创建下载文件失败");
    }

  }

    /**
     * Same steps as the download branch of downloadAndInstall, without checking whether the file
     * already exists.
     */
    public static void startDownload(Context con, String url, String title,
                                String desc) {
        try {
            final File file = new File(con.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), url);

            //开始下载
            //弹出Toast
            ToastUtil.show(con, con.getResources().getString(R.string.string_file_downloading));

            DownloadManager downloadManager = (DownloadManager) con.getSystemService(Context.DOWNLOAD_SERVICE);
            DownloadManager.Request request = new DownloadManager.Request(
                    Uri.parse(url));

            request.setTitle(title);
            request.setDescription(desc);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
              request.setRequiresDeviceIdle(false);
              request.setRequiresCharging(false);
            }
            request.setMimeType("application/vnd.android.package-archive");
            request.setDestinationUri(Uri.fromFile(file));
            //get downloadpath
            String downloadPath = file.getAbsolutePath();
            //获取download ID
            final long downloadId = downloadManager.enqueue(request);
            //注册下载完成监听者
            DownloadReceiver downloadReceiver = new DownloadReceiver(downloadId, downloadPath);

            IntentFilter filter = new IntentFilter();
            filter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            //添加点击响应事件
            filter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            con.getApplicationContext().registerReceiver(downloadReceiver, filter);
        } catch (Exception e) {
            ToastUtil.show(con, "创建下载文件失败");
        }

    }

  /**
   * Holds the id and path of one enqueued download, so it reacts only to that download's
   * completion.
   */
  private static class DownloadReceiver extends BroadcastReceiver {
    private long downloadId;
    private String filePath;

    public DownloadReceiver(long downloadId, String fPath) {
      this.downloadId = downloadId;
      this.filePath = fPath;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
        // Completions of other downloads carry other ids and are ignored; an intent without the
        // extra reads as 0.
        long completeDownloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
        if (completeDownloadId == downloadId) {
          DownloadManager.Query query = new DownloadManager.Query();
          DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
          DownloadManager.Query downloadQuery = query.setFilterById(downloadId);
          Cursor cursor = null;
          try {
            // The status is read back because the completion broadcast also comes for downloads
            // that did not succeed; only STATUS_SUCCESSFUL opens the installer.
            cursor = downloadManager.query(downloadQuery);
            if (cursor.moveToFirst()) {
              int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
              LogUtil.error("downUtil", filePath);

              if (status == DownloadManager.STATUS_SUCCESSFUL) {
                //下载成功，打开安装
                Intent intentN = new Intent();
                intentN.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intentN.setAction("android.intent.action.VIEW");
                File file = new File(filePath);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                  Uri uri = FileProvider.getUriForFile(context, "com.alrolio.tftc.fileprovider", file);
                  intentN.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                  intentN.setDataAndType(uri, "application/vnd.android.package-archive");
                } else {
                  intentN.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                }
                try {
                  context.startActivity(intentN);
                } catch (Exception e) {
                  e.printStackTrace();
                  android.widget.Toast.makeText(context, "没有找到打开此类文件的程序", android.widget.Toast.LENGTH_SHORT).show();
                }
              }
            }
          } finally {
            // The cursor is closed in finally, even when reading the status throws.
            if (cursor != null) {
              cursor.close();
            }
          }
          // Unregisters once its own download completes, whether or not it succeeded, so later
          // notification taps no longer reach it.
          context.getApplicationContext().unregisterReceiver(this);
        }
      } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {
        Intent viewDownloadIntent = new Intent(DownloadManager.ACTION_VIEW_DOWNLOADS);
        viewDownloadIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The downloads screen opens only if some activity handles ACTION_VIEW_DOWNLOADS, which
        // avoids ActivityNotFoundException.
        if (context.getPackageManager().queryIntentActivities(viewDownloadIntent, 0).size() > 0) {
          context.getApplicationContext().startActivity(viewDownloadIntent);
        }
      }
    }
  }
}
