/*
 * Downloads an APK over HTTP to a fixed file on external storage and then opens the system package
 * installer for it. A horizontal progress dialog that cannot be cancelled tracks the bytes
 * received. downloadAndInstall shows the dialog, runs the download and then the install on a
 * background thread, and dismisses the dialog whichever way the thread ends. From Android N on,
 * the file is handed over as a FileProvider content URI; earlier versions pass a plain file URI.
 */
package com.alrolio.tftc.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkUpdater {
	
	public static void downloadAndInstall(final String versionAddress, final Context context) {
		final ProgressDialog pd = new ProgressDialog(context);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setCancelable(false);
		// A null format hides the numeric count text, leaving only the percentage.
		pd.setProgressNumberFormat(null);
		pd.setMessage("\n\n      最新版本下载中...");
		pd.show();
		
		new Thread(){
			public void run() {
			    	try {
			    		File file = downloadApk(versionAddress, pd);
			    		// A null file means external storage was not mounted, so nothing was
			    		// downloaded and the install is skipped.
			    		if (file != null) {
			    			installApk(file, context);
			    		}
			    	} catch (Exception e) {
						// Any failure, including an I/O error during the download, is only logged;
						// the finally block still dismisses the dialog.
						LogUtil.error("install", String.valueOf(e));
					} finally {
						pd.dismiss();
					}
			    };
		}.start();
	}
	
	public static File downloadApk(String path, ProgressDialog dialog) throws IOException {
		File file = null;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
		{
			URL url = new URL(path);  
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			try {
				conn.setConnectTimeout(5000);
				
				// This call opens the connection, so the timeout has to be set before it. It
				// returns -1 when the server sends no length.
				int max = conn.getContentLength();
				dialog.setMax(max);
				
				// The same path is used on every run, and FileOutputStream overwrites any earlier
				// download.
				file = new File(Environment.getExternalStorageDirectory(),"btop_trade.apk");
				try (InputStream is = conn.getInputStream();
						FileOutputStream fos = new FileOutputStream(file);
						BufferedInputStream bis = new BufferedInputStream(is)) {
					byte[] buffer = new byte[1024];
					
					int len ;
					int total = 0;
					while((len = bis.read(buffer)) != -1){
						fos.write(buffer, 0, len);
						total+= len;
						// Progress is the running byte total. For example, after three full
						// 1024-byte reads it is 3072.
						dialog.setProgress(total);
					}
				}
			} finally {
				// Runs even when reading or writing throws.
				conn.disconnect();
			}
		}
		
		return file;
	}
	
	public static void installApk(File file, Context context) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N)
		{
			String path = file.getAbsolutePath();
			LogUtil.error("install", path);
			intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			// The authority must match a FileProvider declared for the app. The read-grant flag
			// set above lets the installer open this content URI.
			Uri apkUri = FileProvider.getUriForFile(context, "com.alrolio.tftc.fileprovider", file);
			intent.setDataAndType(apkUri, "application/vnd.android.package-archive"); 
		}else{
			intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}
}
