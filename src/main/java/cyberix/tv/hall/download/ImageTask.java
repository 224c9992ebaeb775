/*
 * Fetches one image for ImageCacheQueue and keeps a copy on external storage in an imageCache
 * folder, one file per url, named by the url's MD5. fetchImage either returns the cached file, or
 * deletes it and downloads the image again. Downloaded bytes are saved to the cache and decoded
 * into a Drawable.
 */
package cyberix.tv.hall.download;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;

import cyberix.tv.hall.model.PendingImage;
import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.update.Md5Utils;
import cyberix.tv.hall.update.StorageUtils;

final class ImageTask implements Runnable {
	private int imageId;
	/**
	 * run passes this value, so each task deletes any cached copy and downloads the image again.
	 */
	private int retryState = 1;
	private boolean running = false, paused = false;
	final ImageCacheQueue manager;

	public ImageTask(ImageCacheQueue imageCacheQueue, int id) {
		manager = imageCacheQueue;
		running = true;
		imageId = id;
	}
	// retry 0 uses the cached file if present, 1 drops it and downloads again
	private Drawable fetchImage(String url,int retry) {
		try {
			if (!StorageUtils.isExternalStorageMounted()) {
				return null;
			}
			File file = new File(StorageUtils.basePath+"imageCache/"+ Md5Utils.md5(url));
			Drawable drawable = null;
			if(retry == 0){
				if(file.exists()){
					drawable = Drawable.createFromStream(new FileInputStream(file), "src");
					manager.imageTasks.remove(imageId);
					manager.taskList.remove(this);
					return drawable;
				}
			}else if(retry == 1){
				if(file.exists()){
					file.delete();
				}
			}
			URL u = new URL(url);
			Bitmap bmp;
			HttpEntity entity;
			InputStream is;
			HttpGet requestGet = new HttpGet(u.toURI());
			HttpClient client = new DefaultHttpClient();
			HttpResponse response = client.execute(requestGet);
			entity = response.getEntity();
			// BufferedHttpEntity reads the whole response body into memory before it is returned.
			BufferedHttpEntity bufferedHttpEntity = new BufferedHttpEntity(entity);
			is = bufferedHttpEntity.getContent();
			Logger.log("state = " + response.getStatusLine().getStatusCode());
			// A status other than 200 returns null without writing the cache file.
			if (HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
				byte[] data = readAllBytes(is);
				FileOutputStream fos = new FileOutputStream(file);
				fos.write(data);
				 Logger.log("zzzzzzzzzzzzzzzzzzppp......"+data.length);
				Logger.log("length = " + data.length);
				bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
				drawable = new BitmapDrawable(bmp);
				fos.close();
				// The cache-hit, success, non-200 and exception paths each remove this task's id
				// and the task itself from the queue.
				manager.imageTasks.remove(imageId);
				manager.taskList.remove(this);
				return drawable;
			} else {
				manager.imageTasks.remove(imageId);
				manager.taskList.remove(this);
				return null;
			}
		} catch (Exception ex) {
			Logger.log("loadImageFromUrl err:" + ex.toString());
			manager.imageTasks.remove(imageId);
			manager.taskList.remove(this);
			return null;
		}
		
	}
	/**
	 * Copies the stream in 1024-byte chunks. A read error leaves data null; the caller's
	 * data.length then throws into its catch, which returns null.
	 */
	private static byte[] readAllBytes(InputStream is) {
		byte[] data = null;
		byte[] buff = new byte[1024];
		int count;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			while ((count = is.read(buff, 0, 1024)) != -1) {
				os.write(buff, 0, count);
				os.flush();
			}
			data = os.toByteArray();
		} catch (Exception ex) {
		}

		return data;
	}

	public final void run() {
		fetchImage(((PendingImage)manager.imageTasks.get(imageId)).url,retryState);
	}
}
