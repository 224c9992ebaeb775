/*
 * Singleton that fetches images on a pool of ten threads. loadImage registers each PendingImage by
 * id and submits an ImageTask; the task looks up the url by that id when it runs and removes its
 * entries once it finishes.
 */
package cyberix.tv.hall.download;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import cyberix.tv.hall.model.PendingImage;

public final class ImageCacheQueue {

	ConcurrentHashMap imageTasks = new ConcurrentHashMap();
	CopyOnWriteArrayList taskList = new CopyOnWriteArrayList();
	private ExecutorService executor;
	private static ImageCacheQueue instance;
	private static final Object lock = new Object();

	private ImageCacheQueue() {
		executor = Executors.newFixedThreadPool(10);
	}

	public static ImageCacheQueue getInstance() {
		if (instance == null) {
			synchronized (lock) {
				instance = new ImageCacheQueue();
			}
			return instance;
		} else {
			return instance;
		}
	}

	public final void loadImage(PendingImage img) {
		// A later image with the same id replaces the earlier map entry.
		imageTasks.put(img.id, img);
		ImageTask task = new ImageTask(this, img.id);
		taskList.add(task);
		executor.submit(task);
	}
}
