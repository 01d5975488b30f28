/*
 * Sets up the application in a fixed order: it registers default pull-to-refresh header and footer
 * creators, creates the shared Volley queue, configures the image loader, and then applies hot-fix
 * patches. The static block runs when the class loads, before onCreate, so every
 * SmartRefreshLayout built later picks up these defaults. getRequestQueue returns null until
 * onCreate has run.
 */
package com.alrolio.tftc.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.alipay.euler.andfix.patch.PatchManager;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.alrolio.tftc.util.SharedPrefsHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.footer.ClassicsFooter;
import com.scwang.smart.refresh.header.ClassicsHeader;

import java.io.File;
import java.io.IOException;

import org.xutils.x;

public class BaseApplication extends Application {

	private static RequestQueue requestQueue;
	/**
	 * The base activities treat -1 as "not initialized" and redirect to the splash screen while it
	 * holds.
	 */
	public static int initState = -1;
	public static SharedPrefsHelper appManager;
	private Context appContext;
	private PatchManager patchManager;
	private SharedPreferences updatePrefs;
	public static String logDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/00000Log/";
	public static String updateFileName = "";
	public static int updateVersion = 0;

	public static RequestQueue getRequestQueue() {
		return requestQueue;
	}

	// static init
	static {
		//static code to setup the classics header theme define
		SmartRefreshLayout.setDefaultRefreshHeaderCreator(
				new com.scwang.smart.refresh.layout.listener.DefaultRefreshHeaderCreator() {
					@Override
					public RefreshHeader createRefreshHeader(Context context, RefreshLayout layout) {
						layout.getLayout().setBackgroundResource(android.R.color.transparent);
						layout.setPrimaryColors(0, -10066330);
						return (RefreshHeader) ((ClassicsHeader) new ClassicsHeader(context).setSpinnerStyle(com.scwang.smart.refresh.layout.constant.SpinnerStyle.Scale)).setDrawableSize(15.0F);
					}
				});
		SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smart.refresh.layout.listener.DefaultRefreshFooterCreator() {
			@Override
			public RefreshFooter createRefreshFooter(Context context, RefreshLayout layout) {
				return new ClassicsFooter(context).setDrawableSize(15.0F);
			}
		});
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appManager = new SharedPrefsHelper(this);
		appContext = this;
		x.Ext.init(this);

		//store the api requests for later use
		requestQueue = Volley.newRequestQueue(getApplicationContext());

		// ImageUniversalLoader config
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).threadPoolSize(2).threadPriority(3).memoryCache(new com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache(2 * 1024 * 1024)).denyCacheImageMultipleSizesInMemory().build();
		// The configuration above uses two loader threads at priority 3 and an LRU memory cache of
		// 2 * 1024 * 1024 = 2,097,152 bytes, keeping only one size of each image in memory.
		ImageLoader.getInstance().init(config);
		// The patch file name is read from the updatefile_abs preferences under filename_abs,
		// defaulting to an empty string when nothing was stored.
		updatePrefs = appContext.getSharedPreferences("updatefile_abs", Context.MODE_PRIVATE);
		String filename = updatePrefs.getString("filename_abs", "");
		if (filename != null) {
			updateFileName = filename;
		}

		// load saved hot-fix patches and add the downloaded one from external storage
		patchManager = new PatchManager(this);
		patchManager.init("2.0");
		Log.d(" jdoe", "inited.");
		// loadPatch applies the patches PatchManager already stores. addPatch then takes the
		// external storage root with updateFileName appended directly, so the stored name must
		// begin with a separator: "/a.apatch" yields "<root>/a.apatch".
		patchManager.loadPatch();
		try {
			String patchFile = Environment.getExternalStorageDirectory().getAbsolutePath() + updateFileName;
			patchManager.addPatch(patchFile);
			Log.d(" jdoe", "apatch:" + patchFile + " added.");
			File f = new File(getFilesDir(), "" + updateFileName);
			// When a file of the same name exists in the app's private files directory, the
			// external copy is deleted; a failed delete is only logged.
			if (f.exists()) {
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + updateFileName;
				if (!new File(filePath).delete()) {
					Log.e(" jdoe", "" + filePath + " delete fail");
				}
			}
		} catch (IOException e) {
			// An IOException from addPatch is logged, and startup continues without that patch.
			Log.e(" jdoe", "", e);
		}
	}
}
