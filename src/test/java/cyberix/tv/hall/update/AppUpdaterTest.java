/*
 * Exercises AppUpdater on a WelcomeActivity against a served version answer. An answer holding a
 * newer version, a minimum version and an address shows an update dialog; its confirm button
 * downloads hall.apk and opens the installer. The tests cover resuming a partial file, falling
 * back to the app's files folder when the sdcard lacks room or is unmounted, the later button, a
 * minimum above the local version, and answers that mean no update. check serves the answer, runs
 * the check and returns the titled update dialog if one shows.
 */
package cyberix.tv.hall.update;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cyberix.tvjl.hall.Tv;
import cyberix.tvjl.hall.activity.WelcomeActivity;

@RunWith(RobolectricTestRunner.class)
public class AppUpdaterTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	WelcomeActivity welcome;
	/**
	 * Set by the updater's callback when a check ends with no update; volatile, so a write from
	 * another thread is seen by the test thread.
	 */
	volatile boolean noUpdate;

	@Before
	public void on() throws Exception {
		Tv.on(server.getRoot());
		welcome = Robolectric.buildActivity(WelcomeActivity.class).create().get();
		// The new version's 20000 bytes, from apk(3), are served as hall.apk.
		Tv.write(server.getRoot(), "hall.apk", Tv.apk(3));
	}

	@After
	public void off() {
		Tv.off();
	}

	/** Serves the version answer, checks for an update and waits for the check to end. */
	AlertDialog check(String answer) throws Exception {
		// A null answer leaves ver_apk.php unwritten, so the version request finds nothing.
		if (answer != null) {
			Tv.write(server.getRoot(), "ver_apk.php", answer.getBytes(StandardCharsets.UTF_8));
		}
		AppUpdater updater = new AppUpdater();
		updater.setCallback(() -> noUpdate = true);
		updater.checkUpdate();
		// Waits until the updater's checkDialog is null, taken as the end of the check; the extra
		// 100 ms lets a dialog posted after that show.
		Tv.idleUntil(() -> updater.checkDialog == null);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// The update dialog is picked out by its title among the shown dialogs; null means none is
		// showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && "软件版本更新".equals(shadowOf(dialog).getTitle())) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}

	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the package installer and checks that the file it opens is the whole new version. */
	File installer() throws Exception {
		Intent[] installer = new Intent[1];
		Tv.idleUntil(() -> (installer[0] = shadowOf(welcome).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		// The installer intent's data path locates the downloaded file, which must equal the
		// served APK byte for byte.
		File apk = new File(installer[0].getData().getPath());
		assertArrayEquals(Tv.apk(3), Files.readAllBytes(apk.toPath()));
		return apk.getAbsoluteFile();
	}

	@Test
	public void aNewerVersionDownloadsAndOpensTheInstaller() throws Exception {
		// The answer is space-separated: newest version, minimum version, APK address. The local
		// version acts as 1.0, since an answer of 1.0 1.0 means no update, so 2.0 offers an update
		// that may be put off.
		AlertDialog update = check("2.0 1.0 http://n.gamehall.example/hall.apk");
		assertEquals("立即更新", update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertFalse(noUpdate);

		press(update, DialogInterface.BUTTON_POSITIVE);

		assertEquals(new File("sdcard").getAbsoluteFile(), installer().getParentFile());
		assertFalse(welcome.isFinishing());
	}

	@Test
	public void aPartialUpdateIsResumedAndAWholeOneInstalledAsItIs() throws Exception {
		AlertDialog update = check("2.0 1.0 http://n.gamehall.example/hall.apk");
		// The first 5000 bytes are left where the update is saved and the server ignores ranges,
		// so the result must still be the whole file and not the prefix plus a copy.
		Files.write(new File("sdcard", AppUpdater.apkName).toPath(), Arrays.copyOf(Tv.apk(3), 5000));
		Tv.server.ranges = false;
		press(update, DialogInterface.BUTTON_POSITIVE);
		installer();

		// Second round: the file is already whole and ranges are honoured; the installer must open
		// it unchanged.
		update = check("2.0 1.0 http://n.gamehall.example/hall.apk");
		Files.write(new File("sdcard", AppUpdater.apkName).toPath(), Tv.apk(3));
		Tv.server.ranges = true;
		press(update, DialogInterface.BUTTON_POSITIVE);
		installer();
	}

	@Test
	public void withoutRoomOnTheSdcardTheUpdateGoesToTheAppsOwnFiles() throws Exception {
		File files = welcome.getFilesDir().getAbsoluteFile();
		// Registers the external storage as 100 blocks with none free, so the update must go to
		// getFilesDir and a toast must report the lack of SD space.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 0, 0);
		press(check("2.0 1.0 http://n.gamehall.example/hall.apk"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(files, installer().getParentFile());
		assertEquals("SD卡可用空间不足", ShadowToast.getTextOfLatestToast());

		// Unmounted storage and a server without lengths must also land the file in the files
		// folder.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		Tv.server.lengths = false;
		press(check("2.0 1.0 http://n.gamehall.example/hall.apk"), DialogInterface.BUTTON_POSITIVE);
		assertEquals(files, installer().getParentFile());
	}

	@Test
	public void laterClosesTheDialogUnlessBelowTheMinimum() throws Exception {
		AlertDialog update = check("2.0 1.0 http://n.gamehall.example/hall.apk");
		assertEquals("稍后再说", update.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		press(update, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(update.isShowing());
		assertFalse(welcome.isFinishing());

		// A minimum of 1.5, above the local version, turns later into a forced exit: a toast
		// shows, the activity finishes and the no-update callback is not called.
		press(check("2.0 1.5 http://n.gamehall.example/hall.apk"), DialogInterface.BUTTON_NEGATIVE);
		assertEquals("本地版本号低于当前最低版本号,必须更新客户端", ShadowToast.getTextOfLatestToast());
		assertTrue(welcome.isFinishing());
		assertFalse(noUpdate);
	}

	@Test
	public void noAnswerOrTheSameVersionMeansNoUpdateAndVersionZeroMeansNothing() throws Exception {
		assertNull(check(null));
		assertTrue(noUpdate);
		noUpdate = false;
		assertNull(check("1.0 1.0 http://n.gamehall.example/hall.apk"));
		assertTrue(noUpdate);
		noUpdate = false;
		// Version 0 shows no dialog and does not call the callback either.
		assertNull(check("0 0 http://n.gamehall.example/hall.apk"));
		assertFalse(noUpdate);
	}

	@Test
	public void anAnswerWithoutAddressOrNumberMeansNoUpdate() throws Exception {
		// An answer without an address, or with a non-numeric version, counts as no update and
		// calls the callback.
		assertNull(check("2.0 1.0"));
		assertTrue(noUpdate);
		noUpdate = false;
		assertNull(check("new 1.0 http://n.gamehall.example/hall.apk"));
		assertTrue(noUpdate);
	}
}
