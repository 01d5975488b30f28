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
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.a.f;
import com.scwang.smartrefresh.layout.a.g;
import com.scwang.smartrefresh.layout.a.j;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;

import java.io.File;
import java.io.IOException;

import org.xutils.x;

public class BaseApplication extends Application {

	private static RequestQueue requestQueue;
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
				new com.scwang.smartrefresh.layout.a.b() {
					@Override
					public g a(Context context, j layout) {
						layout.getLayout().setBackgroundResource(android.R.color.transparent);
						layout.a(0, -10066330);
						return (g) ((ClassicsHeader) new ClassicsHeader(context).a(com.scwang.smartrefresh.layout.constant.b.b)).a(15.0F);
					}
				});
		SmartRefreshLayout.setDefaultRefreshFooterCreator(new com.scwang.smartrefresh.layout.a.a() {
			@Override
			public f a(Context context, j layout) {
				return new ClassicsFooter(context).a(15.0F);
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
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(appContext).a(2).b(3).a(new com.nostra13.universalimageloader.a.b.a.b(2 * 1024 * 1024)).a().b();
		ImageLoader.getInstance().init(config);
		updatePrefs = appContext.getSharedPreferences("updatefile_abs", Context.MODE_PRIVATE);
		String filename = updatePrefs.getString("filename_abs", "");
		if (filename != null) {
			updateFileName = filename;
		}

		// load saved hot-fix patches and add the downloaded one from external storage
		patchManager = new PatchManager(this);
		patchManager.init("2.0");
		Log.d(" jdoe", "inited.");
		patchManager.loadPatch();
		try {
			String patchFile = Environment.getExternalStorageDirectory().getAbsolutePath() + updateFileName;
			patchManager.addPatch(patchFile);
			Log.d(" jdoe", "apatch:" + patchFile + " added.");
			File f = new File(getFilesDir(), "" + updateFileName);
			if (f.exists()) {
				String filePath = Environment.getExternalStorageDirectory().getAbsolutePath() + updateFileName;
				if (!new File(filePath).delete()) {
					Log.e(" jdoe", "" + filePath + " delete fail");
				}
			}
		} catch (IOException e) {
			Log.e(" jdoe", "", e);
		}
	}
}
