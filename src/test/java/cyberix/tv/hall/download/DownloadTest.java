/*
 * Drives a game's download from its detail dialog's progress button against a served folder. The
 * tests cover pause and resume, resuming a partial APK already on the sdcard, a server that sends
 * no range and no length, and a failed fetch that can be tried again. Each test writes a two-game
 * catalogue, opens the game's detail through Tv, clicks the button and waits for the
 * package-installer intent. The file is expected at sdcard/<package>_<version>.apk.
 */
package cyberix.tv.hall.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.Tv;
import cyberix.tvjl.hall.activity.HallActivity;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	/**
	 * Set by detail: the started hall, the detail's progress button and its status text.
	 */
	HallActivity hall;
	View button;
	TextView word;

	@Before
	public void on() throws Exception {
		Tv.catalogue(server.getRoot(), 2);
		Tv.on(server.getRoot());
	}

	@After
	public void off() {
		Tv.off();
	}

	/** Opens the hall and the detail of the n-th game. */
	void detail(int game) throws Exception {
		hall = Tv.start();
		// game is counted from 1 and grid positions from 0, so game 2 is position 1 on page 0.
		GameDetailDialog detail = Tv.choose(Tv.page(hall.allGamePager, 0), game - 1);
		button = detail.findViewById(R.id.downLoadProgress);
		word = (TextView) detail.findViewById(R.id.downloadText);
	}

	/** The percentage that the button draws, or null. */
	static String percentage(View button) {
		// The Canvas override records the last string the button draws; if it draws no text the
		// entry stays null, which means no percentage is shown.
		String[] text = new String[1];
		button.draw(new Canvas(Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String drawn, float x, float y, Paint paint) {
				text[0] = drawn;
			}
		});
		return text[0];
	}

	Intent installer() throws Exception {
		Intent[] started = new Intent[1];
		// Polls until the hall starts an activity, then expects a view of an APK file, which is
		// how the installer is opened.
		Tv.idleUntil(() -> (started[0] = shadowOf(hall).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, started[0].getAction());
		assertEquals("application/vnd.android.package-archive", started[0].getType());
		return started[0];
	}

	@Test
	public void downloadPausesResumesAndOpensTheInstaller() throws Exception {
		// The served APK for game 2 is cut to its first 1000 bytes, so the test can tell that
		// exactly the served file came down.
		byte[] small = Arrays.copyOf(Tv.apk(2), 1000);
		Tv.write(server.getRoot(), "hall/609/games/g2.apk", small);
		detail(2);
		assertNull(percentage(button));

		// The first click starts the download and the second stops it; the third click, made once
		// the stopped text shows, resumes it.
		button.performClick();
		button.performClick();
		Tv.idleUntil(() -> "下载已停止".equals(word.getText().toString()));
		button.performClick();

		// Game 2 in the catalogue has package test.game2 and version 1.2, which gives this file
		// name.
		File apk = new File("sdcard/test.game2_1.2.apk");
		assertEquals(Uri.fromFile(apk), installer().getData());
		assertArrayEquals(small, Files.readAllBytes(apk.toPath()));
		assertEquals("下载完成，准备安装", word.getText().toString());
		assertEquals("100%", percentage(button));
	}

	@Test
	public void aPartialFileIsResumedWhereItEndsAndAWholeOneIsInstalledAsItIs() throws Exception {
		detail(1);
		File apk = new File("sdcard/test.game1_1.1.apk");
		// The first 5000 of the served 20000 bytes are left on the sdcard; after the click the
		// file must hold all 20000 bytes.
		Files.write(apk.toPath(), Arrays.copyOf(Tv.apk(1), 5000));

		button.performClick();

		installer();
		assertArrayEquals(Tv.apk(1), Files.readAllBytes(apk.toPath()));

		// With the file already whole, a second click must open the installer on it and leave its
		// bytes unchanged.
		button.performClick();
		assertEquals(Uri.fromFile(apk), installer().getData());
		assertArrayEquals(Tv.apk(1), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aServerThatIgnoresTheRangeAndSendsNoLengthStillGivesTheWholeFile() throws Exception {
		detail(1);
		File apk = new File("sdcard/test.game1_1.1.apk");
		Files.write(apk.toPath(), Arrays.copyOf(Tv.apk(1), 5000));
		// The server now ignores Range and omits Content-Length, yet the file must end equal to
		// the served APK and not the prefix followed by a full copy.
		Tv.server.ranges = false;
		Tv.server.lengths = false;

		button.performClick();

		installer();
		assertArrayEquals(Tv.apk(1), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aFailedDownloadSaysSoAndCanStartAgain() throws Exception {
		File served = new File(server.getRoot(), "hall/609/games/g1.apk");
		// With the served APK deleted the fetch fails; the status must show the failure text and
		// no installer may start.
		served.delete();
		detail(1);

		button.performClick();
		Tv.idleUntil(() -> "下载失败".equals(word.getText().toString()));
		assertNull(shadowOf(hall).getNextStartedActivity());

		// Once the file is served again, one more click must finish a fresh download.
		Tv.write(server.getRoot(), "hall/609/games/g1.apk", Tv.apk(1));
		button.performClick();
		installer();
	}
}
