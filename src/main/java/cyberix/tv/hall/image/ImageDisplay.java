/*
 * Shows images through Universal Image Loader and keeps a local cache keyed by the MD5 of each
 * URL. init must run first: it binds the activity, configures the loader, and builds the shared
 * display options and cache queue. displayImage loads the cached file when isPicReal confirms that
 * it decodes. Otherwise it shows the remote URL directly and queues a PendingImage, so
 * ImageCacheQueue can fill the cache for later calls.
 */
package cyberix.tv.hall.image;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

import cyberix.tv.hall.download.ImageCacheQueue;
import cyberix.tv.hall.log.Logger;
import cyberix.tv.hall.model.PendingImage;
import cyberix.tv.hall.update.Md5Utils;
import cyberix.tv.hall.update.StorageUtils;

public final class ImageDisplay {
	public static ImageLoader imageLoader = ImageLoader.getInstance();
	public static ImageCacheQueue cacheQueue;
	/**
	 * Source of PendingImage ids; it grows by one on each cache miss.
	 */
	public static int counter = 0;
	
	public static Activity activity;
	
	public static DisplayImageOptions displayOptions;
	
	public static void release(){
		if (imageLoader != null) {
			imageLoader.destroy();
		}
	}
	
	public static void init(Activity activity){
		ImageDisplay.activity = activity;
		imageLoader.init(new ImageLoaderConfiguration.Builder(ImageDisplay.activity).build());
		
		displayOptions = new DisplayImageOptions.Builder()
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.build();
		
		cacheQueue = ImageCacheQueue.getInstance();
	}
	
	public static void displayImage(String pic, ImageView imageView){
		try {
			Uri uri;
			
			Logger.log("getPicUri--path = " + pic);
			
			boolean real = isPicReal(pic);
			
			File f;
			// The file object is rebuilt from the same MD5 name so its URI can be taken.
			if (real && (f = new File(StorageUtils.getImageCachePath() + Md5Utils.md5(pic))).exists()) {
				uri = Uri.fromFile(f);
				Logger.log("getPicUri--uri = " + uri);
			} else {
				Logger.log("getPicUri--null");
				uri = null;
			}
			
			if (uri != null) {
				imageLoader.displayImage(uri.toString(), imageView, displayOptions);
			} else {
				// The remote URL is shown now, and the queued item lets a later call take the
				// cached branch.
				imageLoader.displayImage(pic, imageView, displayOptions);
				
				PendingImage item = new PendingImage();
				item.id = counter++;
				item.url = pic;
				cacheQueue.loadImage(item);
			}
		} catch (Exception e) {
			// Any failure here, including a call before init has set cacheQueue, is only logged.
			Logger.log("displayImage err " + e.toString());
		}
	}
	
	private static boolean isPicReal(String path) {
		Logger.log("isPicReal--path = " + path);
		
		File filepath = new File(StorageUtils.getImageCachePath() + Md5Utils.md5(path));
		
		Logger.log("isPicReal--filepath = " + (StorageUtils.getImageCachePath() + Md5Utils.md5(path)));
		
		if (filepath.exists()) {
			Bitmap bm;
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				options.inPurgeable = true;
				options.inInputShareable = true;
				// A subsampled decode keeps the validity check cheap; only a non-null bitmap
				// matters, not its size.
				options.inSampleSize = 10;
				
				// 解码缓存文件，检查其是否为有效图片
				bm = BitmapFactory.decodeFile(filepath.getPath(), options);
				if (bm != null) {
					Logger.log("isPicReal--true");
					
					return true;
				} else {
					// A cache file that will not decode is deleted, so the miss path can queue a
					// fresh copy.
					filepath.delete();
					
					Logger.log("isPicReal--false");
					
					return false;
				}
		}
		
		Logger.log("isPicReal--false");
		return false;
	}

}
