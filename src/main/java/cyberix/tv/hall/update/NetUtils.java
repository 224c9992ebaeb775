/*
 * Network and package helpers. postForStream sends a bodyless HTTP POST and returns the response
 * stream only on status 200. Any other status, or a logged connection error, gives null.
 * isPackageInstalled and launchApp ask the PackageManager whether an app is present and try to
 * start it, and they turn failures into false.
 */
package cyberix.tv.hall.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;

import cyberix.tv.hall.log.Logger;

public final class NetUtils {

	/**
	 * post方式请求服务器(http协议)
	 * 
	 * @param path
	 *            请求的地址
	 * @return 服务器返回的输入流，失败时为null
	 */
	public static InputStream postForStream(String path) {
		try {
			// Post请求的url，与get不同的是不需要带参数
			URL postUrl = new URL(path);
			// 打开连接
			HttpURLConnection connection = (HttpURLConnection) postUrl.openConnection();
			// 设置是否向connection输出，因为这个是post请求，参数要放在
			// http正文内，因此需要设为true
			connection.setDoOutput(true);
			// Read from the connection. Default is true.
			connection.setDoInput(true);
			// Set the post method. Default is GET
			connection.setRequestMethod("POST");
			// Post 请求不能使用缓存
			connection.setUseCaches(false);

			// Redirects are followed, and the connect step waits at most 6 seconds; no read
			// timeout is set.
			connection.setInstanceFollowRedirects(true);

			connection.setConnectTimeout(6000);
			
			connection.setRequestProperty("Content-Type","application/x-www-form-urlencoded" );
			connection.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
			connection.setRequestProperty("Charset", "UTF-8");
			// 连接，从postUrl.openConnection()至此的配置必须要在connect之前完成，
			// 要注意的是connection.getOutputStream会隐含的进行connect。

			// 当开始往输出流里写数据后，就代表着是POST方式了。
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			
			// Nothing is written, so the POST body is empty.
			out.flush();
			out.close(); // flush and close

			// getResponseCode sends the request and waits for the status line.
			int responseCode = connection.getResponseCode();
			if(HttpURLConnection.HTTP_OK == responseCode){
				// The caller owns this stream and must close it.
				return connection.getInputStream();
			}

		} catch (UnsupportedEncodingException e) {
			Logger.log("getInputStreamByPost  err1:" + e.toString());
		} catch (MalformedURLException e) {
			Logger.log("getInputStreamByPost  err2:" + e.toString());
		} catch (ProtocolException e) {
			Logger.log("getInputStreamByPost  err3:" + e.toString());
		} catch (IOException e) {
			Logger.log("getInputStreamByPost  err4:" + e.toString());
		}

		return null;
	}
	
	public static boolean isPackageInstalled(Context ctx, String packageName) {
		boolean exist = false;
		
		try {
            // Only existence is checked, so the flag does not affect the result.
            ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_PERMISSIONS);
            if (info != null) {
                exist = true;
            }
		} catch (PackageManager.NameNotFoundException e) {
			Logger.log("packageName not found");
		}
		
		// Stays false when PackageManager does not know the name.
		return exist;
	}
	
	public static boolean launchApp(Context ctx, String packageName) {
		try {
			PackageManager pm = ctx.getPackageManager();
			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The intent returned here is the one started below; any exception from the lookup or
			// the start makes the method return false.
			intent = pm.getLaunchIntentForPackage(packageName);
			
			ctx.startActivity(intent);
			
			return true;
		} catch (Exception ex) {}
		
		return false;
	}
}
