/*
 * Runs the app's update flow. checkUpdate shows a progress dialog and starts VersionCheckThread;
 * when the server reports a newer version, that thread posts message 101 and UpdateHandler shows
 * the update dialog. Choosing to update calls startDownload, which shows a progress dialog and
 * runs UpdateCheckTask on a new thread. That task posts progress (1) and completion (2) messages
 * back to the handler. Worker threads and the handler share package-visible fields such as
 * downloadUrl, progress, cancelled, forceUpdate and storageReady. Every dialog is built on
 * WelcomeActivity.currentActivity, so that activity must exist before checkUpdate is called.
 */
package cyberix.tv.hall.update;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Handler;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tvjl.hall.activity.WelcomeActivity;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * 应用更新: 检查服务器版本, 下载并安装新版本
 */ 
public final class AppUpdater {
	String minVersion;
	String latestVersion;
	
	UpdateCallback listener;
	/**
	 * The handler is bound to the Looper of the thread that constructs AppUpdater, normally the
	 * main thread. Worker threads post here to reach the UI.
	 */
	Handler handler = new UpdateHandler(this);
	
	ProgressDialog progressDialog;
	ProgressDialog checkDialog;

	private Dialog updateDialog;
	private String updateMessage = "当前不是最新版本,是否下载？";
	/**
	 * Download percentage from 0 to 100. The download thread writes it before each message 1, and
	 * the handler reads it.
	 */
	byte progress;

	public String downloadUrl = "";
	public String savedPath = "";
	/**
	 * The download loops check this after each chunk they write. Once it is set, they stop and
	 * post no install message.
	 */
	boolean cancelled = false;
	boolean forceUpdate = false;
	private Thread downloadThread;
	
	// 应用更新的存储目录
	UpdatePaths paths;
	public boolean storageReady;
	public static File storageDir; // 最终使用的下载目录
	/** 安装包文件名 */
	static String apkName = "cyberix_tvjl_hall";
	
	private Runnable downloadRunnable = new UpdateCheckTask(this);
	
	/**
	 * Returns the body of ApiConfig.versionUrl as text. It returns null on a non-200 status or on
	 * any exception, including a 3000 ms connect or read timeout.
	 */
	static String fetchVersionInfo() {
		String versionInfo = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
			HttpConnectionParams.setSoTimeout(httpParams, 3000);

			HttpGet httpget = new HttpGet(ApiConfig.versionUrl);
			DefaultHttpClient httpClient = new DefaultHttpClient(httpParams);
			HttpResponse httpResponse = httpClient.execute(httpget);

			if (HttpStatus.SC_OK != httpResponse.getStatusLine().getStatusCode()) {
				httpget.abort();
				return null;
			}
			versionInfo = EntityUtils.toString(httpResponse.getEntity());
		} catch (Exception e) {
		}
		return versionInfo;
	}
	
	/**
	 * Compares minVersion with the fixed local version 1.0. For example, "1.2" gives true, "1.0"
	 * gives false, and null or non-numeric text falls into the catch and gives false.
	 */
	final boolean isForceUpdate() {
		boolean forceUpdate = false;
		try {
			float localVersion = 1.0f;
			float lowVersion = Float.valueOf(this.minVersion);

			if (lowVersion > localVersion) {
				forceUpdate = true;
			}
		} catch (Exception e) {
		}

		return forceUpdate;
	}

	final void exitApp() {
		this.handler.sendEmptyMessage(50); // 提示必须更新
		WelcomeActivity.currentActivity.finish();
	}

	final void startDownload() {
		this.progressDialog = new ProgressDialog(WelcomeActivity.currentActivity);
		this.progressDialog.setTitle("软件版本更新");
		this.progressDialog.setMax(100);
		this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		this.progressDialog.setCancelable(true);
		this.progressDialog.setButton("取消", new CancelDownloadListener(this));
		this.progressDialog.setCanceledOnTouchOutside(false);
		this.progressDialog.show();

		this.progressDialog.setCancelable(false);

		this.downloadThread = new Thread(this.downloadRunnable);
		this.downloadThread.start();
	}
	
	/**
	 * 获取远程文件大小
	 */
	final int getRemoteFileSize() {
		// Returns the Content-Length of a 200 reply. Any other status or error gives 0, and a
		// reply with no length gives -1.
		int apkSIZE = 0 ;
		HttpURLConnection urlConnection = null;
		try {
			urlConnection = (HttpURLConnection) (new URL(this.downloadUrl)).openConnection();
			urlConnection.setConnectTimeout(3000);
			urlConnection.setRequestMethod("GET");
			if (HttpURLConnection.HTTP_OK == urlConnection.getResponseCode()) {
				apkSIZE = urlConnection.getContentLength();
			}
		} catch (Exception e) {
			apkSIZE = 0;
		} finally {
			if (null != urlConnection) {
				urlConnection.disconnect();
			}
		}
		return apkSIZE;
	}

	/**
	 * 检查服务器上的版本信息
	 */
	public final void checkUpdate() {
		this.forceUpdate = false;
		/** 接着加上当前时间 */
		ApiConfig.versionUrl = ApiConfig.versionUrl.replaceFirst("&time=\\d+$", "") + "&time=" + System.currentTimeMillis();
		if (this.checkDialog != null) {
			this.checkDialog.cancel();
			this.checkDialog.dismiss();
			this.checkDialog = null;
		}

		this.checkDialog = new ProgressDialog(WelcomeActivity.currentActivity);
		this.checkDialog.setCanceledOnTouchOutside(false);
		this.checkDialog.setMessage("正在检测更新...");
		this.checkDialog.show();

		Thread checkThread = new VersionCheckThread(this);
		checkThread.start();
	}

	public final void setCallback(UpdateCallback updateCallback) {
		this.listener = updateCallback;
	}

	public final void beginDownload() {
		this.startDownload();
	}

	public final void showUpdateDialog() {
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WelcomeActivity.currentActivity);

		dialogBuilder.setTitle("软件版本更新");
		dialogBuilder.setMessage(this.updateMessage);
		dialogBuilder.setPositiveButton("立即更新", new StartDownloadListener(this));
		dialogBuilder.setNegativeButton("稍后再说", new LaterClickListener(this));
		this.updateDialog = dialogBuilder.create();
		this.updateDialog.setCanceledOnTouchOutside(false);
		this.updateDialog.show();
	}
}
