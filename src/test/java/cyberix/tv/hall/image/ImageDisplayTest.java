/*
 * Checks that ImageDisplay.displayImage caches network images in sdcard/imageCache under the MD5
 * of the URL, shows a cached file without fetching it, and fetches again when the cached bytes are
 * no valid image. shows waits until the ImageView has a drawable.
 */
package cyberix.tv.hall.image;

import static org.junit.Assert.assertArrayEquals;

import android.graphics.Color;
import android.widget.ImageView;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.tv.hall.update.Md5Utils;
import cyberix.tvjl.hall.Tv;
import cyberix.tvjl.hall.activity.HallActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageDisplayTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void off() {
		Tv.off();
	}

	static File cached(String url) {
		// The cache file name is the MD5 of the whole URL string, taken from Md5Utils.
		return new File("sdcard/imageCache/" + Md5Utils.md5(url));
	}

	static void shows(HallActivity hall, String url) throws Exception {
		ImageView view = new ImageView(hall);
		ImageDisplay.displayImage(url, view);
		Tv.idleUntil(() -> view.getDrawable() != null);
	}

	@Test
	public void networkImagesAreCachedShownFromDiskAndRefetchedWhenBroken() throws Exception {
		Tv.catalogue(server.getRoot(), 1);
		byte[] red = Tv.image(Color.RED);
		Tv.write(server.getRoot(), "new.png", red);
		Tv.write(server.getRoot(), "broken.png", red);
		Tv.on(server.getRoot());
		HallActivity hall = Tv.start();
		// The hall's first game icon, g1.png, must be fetched and cached once the hall starts.
		String icon = "http://n.gamehall.example/hall/609/games/g1.png";
		Tv.idleUntil(() -> cached(icon).length() == red.length);

		String fresh = "http://static.example/new.png";
		shows(hall, fresh);
		Tv.idleUntil(() -> cached(fresh).length() == red.length);
		assertArrayEquals(red, Files.readAllBytes(cached(fresh).toPath()));

		String gone = "http://static.example/gone.png";
		// gone.png is not served, so only the cached blue image can fill the view.
		Files.write(cached(gone).toPath(), Tv.image(Color.BLUE));
		shows(hall, gone);

		String broken = "http://static.example/broken.png";
		// Three bytes that form no image must be replaced by the served red PNG.
		Files.write(cached(broken).toPath(), new byte[] {1, 2, 3});
		shows(hall, broken);
		Tv.idleUntil(() -> cached(broken).length() == red.length);
		assertArrayEquals(red, Files.readAllBytes(cached(broken).toPath()));
	}
}
