/*
 * Starts a HallServer over a folder, resets external storage and the app's static lists, writes
 * catalogues of generated images and APK bytes, installs packages in the shadow package manager,
 * and steps the main looper until a condition holds. Tests call catalogue to write the files, then
 * on, then start to go from WelcomeActivity to HallActivity, then page and choose to open a game's
 * detail; off stops the server after each test. All its state is static, so only one test at a
 * time can use it.
 */
package cyberix.tvjl.hall;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowStatFs;

import com.nostra13.universalimageloader.core.ImageLoader;

import cyberix.tv.hall.adapter.ViewPageAdapter;
import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tvjl.hall.activity.HallActivity;
import cyberix.tvjl.hall.activity.WelcomeActivity;
import server.HallServer;

/** The TV's part: the servers' stand-in, mounted storage, installed games, and waiting on the main looper. */
public final class Tv {
	/**
	 * Null between off and the next on; tests set its ranges and lengths flags directly.
	 */
	public static HallServer server;

	/** Serves root as the hall's servers, storage mounted and empty, state of an earlier run dropped. */
	public static void on(File root) throws Exception {
		// Stops any server left running before a new one is started on root.
		off();
		server = new HallServer(root);
		mountStorage();
		// The app keeps its catalogue, ads, installed games and detail dialog in statics that
		// outlive one test, so each is emptied here.
		ApiConfig.gameList.clear();
		ApiConfig.hallList.clear();
		ApiConfig.hotGameIds.clear();
		ApiConfig.adList.clear();
		HallActivity.haveGames.clear();
		GameDetailDialog.clearInstance();
		// ImageLoader is a process-wide singleton; destroying it drops the configuration and
		// caches left by an earlier test.
		if (ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().destroy();
		}
	}

	/** Mounted storage with free space, its sdcard/ folder empty. */
	public static void mountStorage() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Registers 100000 total, free and available blocks for the external storage directory, so
		// the app's free-space checks see enough room.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		// The relative sdcard folder in the working directory is where the tests find downloads,
		// caches and logs; it is wiped and made again.
		File sdcard = new File("sdcard");
		delete(sdcard);
		sdcard.mkdirs();
	}

	public static void off() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/**
	 * Deletes depth first, since File.delete fails on a non-empty folder; listFiles returns null
	 * for a plain file or a missing path, which ends the recursion.
	 */
	static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}

	/** Installs a package with a launcher activity. */
	public static void install(String packageName) {
		Context context = RuntimeEnvironment.getApplication();
		ShadowPackageManager pm = shadowOf(context.getPackageManager());
		// Gives the package an activity named packageName.Main with a MAIN/LAUNCHER filter, so a
		// launch-intent lookup for the package finds it.
		ComponentName main = new ComponentName(packageName, packageName + ".Main");
		pm.addActivityIfNotPresent(main);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_LAUNCHER);
		pm.addIntentFilterForActivity(main, filter);
	}

	/** Lets the main looper and the app's threads run until done holds, for ten seconds at most. */
	public static void idleUntil(BooleanSupplier done) throws InterruptedException {
		// Each of the 200 rounds moves the main looper's clock 50 ms and sleeps 20 ms of real time
		// for background threads; 200 × 50 ms is the ten seconds of looper time before the test
		// fails.
		for (int i = 0; i < 200; i++) {
			if (done.getAsBoolean()) {
				return;
			}
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(20);
		}
		fail("waited ten seconds");
	}

	/** Writes a hall of games 1..count (package test.game<i>, APK g<i>.apk), two ads and the hot ids. */
	public static void catalogue(File root, int count, int... hot) throws IOException {
		StringBuilder games = new StringBuilder("<games>");
		for (int i = 1; i <= count; i++) {
			// For i = 2 this gives name 游戏2, url g2.apk, package test.game2, version 1.2 and size
			// 2M; the description keeps a literal backslash and n.
			games.append("<game><gameid>" + i + "</gameid><name>游戏" + i + "</name><url>g" + i
					+ ".apk</url><packagename>test.game" + i + "</packagename><desc>第" + i
					+ "个游戏\\n第二行</desc><size>" + i + "M</size><ver>1." + i + "</ver><icon_url>g" + i
					+ "</icon_url><screenshot>s" + i + "a,s" + i + "b</screenshot></game>");
			// Served under hall/609/games for each game: an icon, two screenshots and the APK
			// bytes from apk(i).
			write(root, "hall/609/games/g" + i + ".png", image(Color.RED));
			write(root, "hall/609/games/s" + i + "a.jpg", image(Color.GREEN));
			write(root, "hall/609/games/s" + i + "b.jpg", image(Color.BLUE));
			write(root, "hall/609/games/g" + i + ".apk", apk(i));
		}
		// The game list, ad list and hot ids go under tv/609, while the files they name go under
		// hall/609.
		write(root, "tv/609/gamelist.xml", (games + "</games>").getBytes(StandardCharsets.UTF_8));
		write(root, "hall/609/a1.png", image(Color.YELLOW));
		write(root, "hall/609/a2.png", image(Color.CYAN));
		write(root, "tv/609/adlist.xml", ("<ads><ad><adurl>a1.png</adurl><gameid>1</gameid></ad>"
				+ "<ad><adurl>a2.png</adurl><gameid>2</gameid></ad></ads>").getBytes(StandardCharsets.UTF_8));
		// hot lists game ids in the order given: catalogue(root, 7, 3, 1) makes hot ids 3 then 1,
		// and no ids give an empty list.
		StringBuilder ids = new StringBuilder("<games>");
		for (int id : hot) {
			ids.append("<game><gameid>" + id + "</gameid></game>");
		}
		write(root, "tv/609/game_hot.xml", (ids + "</games>").getBytes(StandardCharsets.UTF_8));
	}

	public static void write(File root, String path, byte[] data) throws IOException {
		File file = new File(root, path);
		// Parent folders are made first, so a nested path can be written in one call.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	public static byte[] image(int color) {
		// A 16x16 PNG of one colour, so tests can tell images apart by colour.
		Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
		return png.toByteArray();
	}

	public static byte[] apk(int game) {
		byte[] data = new byte[20000];
		for (int i = 0; i < data.length; i++) {
			// Byte i is i × game cut to 8 bits: game 1 counts 0 to 255 over and over and game 2
			// steps by 2. Each game's 20000 bytes therefore differ, and a prefix can be told from
			// the whole.
			data[i] = (byte) (i * game);
		}
		return data;
	}

	/** Starts the app from its launcher activity and returns the hall it opens. */
	public static HallActivity start() throws InterruptedException {
		// setup runs create, start and resume on the launcher activity.
		return start(Robolectric.buildActivity(WelcomeActivity.class).setup().get());
	}

	public static HallActivity start(WelcomeActivity welcome) throws InterruptedException {
		Intent[] hall = new Intent[1];
		// Waits for the welcome activity to start its next activity, expects it to be finishing,
		// then builds a HallActivity from that intent.
		idleUntil(() -> (hall[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertTrue(welcome.isFinishing());
		return hall(hall[0]);
	}

	public static HallActivity hall(Intent intent) {
		ActivityController<HallActivity> hall = Robolectric.buildActivity(HallActivity.class, intent).setup();
		// Idles the looper, so work posted during setup runs before the test touches the views.
		shadowOf(Looper.getMainLooper()).idle();
		return hall.get();
	}

	/** The grid of a row's page, laid out on screen. */
	public static GridView page(ViewPager row, int page) {
		// Moves the pager to the page and lets layout run, so the grid's children exist for
		// getChildAt.
		row.setCurrentItem(page);
		shadowOf(Looper.getMainLooper()).idle();
		return (GridView) ((ViewPageAdapter) row.getAdapter()).pages.get(page);
	}

	public static String name(GridView grid, int position) {
		return ((TextView) grid.getChildAt(position).findViewById(R.id.game_name)).getText().toString();
	}

	public static GameDetailDialog choose(GridView grid, int position) {
		// Fires the grid's item click on the laid-out child, with the position also used as the
		// id, then returns the dialog the click leaves in GameDetailDialog.instance.
		grid.performItemClick(grid.getChildAt(position), position, position);
		shadowOf(Looper.getMainLooper()).idle();
		return GameDetailDialog.instance;
	}
}
