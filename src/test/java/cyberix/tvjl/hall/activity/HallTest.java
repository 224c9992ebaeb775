/*
 * Checks the hall screen built from a seven-game catalogue with hot ids 3 and 1. It covers rows of
 * at most five games a page, the installed row, the two ads, layout sizes scaled to the screen, a
 * detail dialog from any row, starting an installed game, remote keys, a double back press to
 * exit, and that touch does nothing. Each test installs its packages before Tv.start.
 */
package cyberix.tvjl.hall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.Tv;

@RunWith(RobolectricTestRunner.class)
public class HallTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@Before
	public void on() throws Exception {
		// Seven games and hot ids 3 then 1, so the hot row shows game 3 and then game 1.
		Tv.catalogue(server.getRoot(), 7, 3, 1);
		Tv.on(server.getRoot());
	}

	@After
	public void off() {
		Tv.off();
	}

	@Test
	public void threeRowsOfFiveGamesAndTwoAdsOnTheScaledDesign() throws Exception {
		Tv.install("test.game5");
		HallActivity hall = Tv.start();

		GridView hot = Tv.page(hall.hotGamePager, 0);
		// Two hot ids give two children. Seven games split into two all-games pages, five then
		// two, so page 0 position 4 is game 5 and page 1 position 1 is game 7.
		assertEquals(2, hot.getChildCount());
		assertEquals("游戏3", Tv.name(hot, 0));
		assertEquals(2, hall.allGamePager.getAdapter().getCount());
		assertEquals("游戏5", Tv.name(Tv.page(hall.allGamePager, 0), 4));
		GridView second = Tv.page(hall.allGamePager, 1);
		assertEquals(2, second.getChildCount());
		assertEquals("游戏7", Tv.name(second, 1));
		// Only test.game5 is installed, so the installed row holds game 5 alone.
		GridView installed = Tv.page(HallActivity.haveGamePager, 0);
		assertEquals(1, installed.getChildCount());
		assertEquals("游戏5", Tv.name(installed, 0));
		ImageView icon = (ImageView) hot.getChildAt(0).findViewById(R.id.game_logo);
		// Waits for the first hot icon and both ads to load before sizes are checked.
		Tv.idleUntil(() -> icon.getDrawable() != null && hall.adImage1.getDrawable() != null
				&& hall.adImage2.getDrawable() != null);

		// Sizes follow a design scaled to the screen: the top margin 447 is scaled by 1080/1082
		// and truncated, 482760 / 1082 ≈ 446.2 giving 446, while the left margin 409 and icon
		// width 124 stay as they are.
		RelativeLayout.LayoutParams all = (RelativeLayout.LayoutParams) hall.allGamePager.getLayoutParams();
		assertEquals(409, all.leftMargin);
		assertEquals((int) (447 * 1080 / 1082f), all.topMargin);
		assertEquals(124, icon.getLayoutParams().width);
	}

	@Test
	public void aClickOnAnyRowOpensThatGamesDetail() throws Exception {
		Tv.install("test.game6");
		HallActivity hall = Tv.start();

		// Page 1 position 1 is game 7. Its detail shows size 7M and the description with a leading
		// space and its backslash-n turned into a line break.
		GameDetailDialog detail = Tv.choose(Tv.page(hall.allGamePager, 1), 1);
		assertTrue(detail.isShowing());
		assertEquals("游戏7", ((TextView) detail.findViewById(R.id.detail_game_name)).getText().toString());
		assertEquals("大小:7M", ((TextView) detail.findViewById(R.id.detail_game_size)).getText().toString());
		assertEquals(" 第7个游戏\n第二行", ((TextView) detail.findViewById(R.id.detail_gamedetail)).getText().toString());
		assertEquals("未安装", ((TextView) detail.findViewById(R.id.downloadText)).getText().toString());
		ImageView logo = (ImageView) detail.findViewById(R.id.detail_game_logo);
		ImageView shot1 = (ImageView) detail.findViewById(R.id.detail_img1);
		ImageView shot2 = (ImageView) detail.findViewById(R.id.detail_img2);
		Tv.idleUntil(() -> logo.getDrawable() != null && shot1.getDrawable() != null && shot2.getDrawable() != null);

		detail.dismiss();
		// Hot position 1 is game 1, and the installed row's only game is game 6, shown as
		// installed. Each choose must return the same dialog object, showing again.
		assertEquals("游戏1", name(detail, Tv.choose(Tv.page(hall.hotGamePager, 0), 1)));
		assertEquals("游戏6", name(detail, Tv.choose(Tv.page(HallActivity.haveGamePager, 0), 0)));
		assertEquals("已安装", ((TextView) detail.findViewById(R.id.downloadText)).getText().toString());
	}

	static String name(GameDetailDialog detail, GameDetailDialog shown) {
		assertTrue(shown == detail && shown.isShowing());
		return ((TextView) detail.findViewById(R.id.detail_game_name)).getText().toString();
	}

	@Test
	public void playStartsAnInstalledGameAndClosesTheDetail() throws Exception {
		Tv.install("test.game2");
		HallActivity hall = Tv.start();
		GameDetailDialog detail = Tv.choose(Tv.page(HallActivity.haveGamePager, 0), 0);

		// On an installed game the progress button starts that game's package and closes the
		// dialog.
		detail.findViewById(R.id.downLoadProgress).performClick();

		Intent game = shadowOf(hall).getNextStartedActivity();
		assertEquals("test.game2", game.getComponent().getPackageName());
		assertFalse(detail.isShowing());
	}

	static boolean press(HallActivity hall, int key) {
		// Returns whether the window consumed the key.
		return hall.getWindow().getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
	}

	@Test
	public void remoteKeysStayInsideTheRowsAndBackTwiceCloses() throws Exception {
		HallActivity hall = Tv.start();

		// The hot row has focus first; up is consumed there, so focus stays, while down is left
		// unconsumed. On the all-games row with no installed games, down is consumed and up is
		// not.
		assertTrue(hall.hotGamePager.hasFocus());
		assertTrue(press(hall, KeyEvent.KEYCODE_DPAD_UP));
		assertFalse(press(hall, KeyEvent.KEYCODE_DPAD_DOWN));
		hall.allGamePager.requestFocus();
		assertTrue(press(hall, KeyEvent.KEYCODE_DPAD_DOWN));
		assertFalse(press(hall, KeyEvent.KEYCODE_DPAD_UP));

		// The first back shows the exit toast. After 2.1 s the next back counts as a first press
		// again, and a back right after it finishes the hall, which empties the static game lists.
		assertTrue(press(hall, KeyEvent.KEYCODE_BACK));
		assertEquals("再按返回键退出程序", ShadowToast.getTextOfLatestToast());
		Thread.sleep(2100);
		assertTrue(press(hall, KeyEvent.KEYCODE_BACK));
		assertFalse(hall.isFinishing());
		assertTrue(press(hall, KeyEvent.KEYCODE_BACK));
		assertTrue(hall.isFinishing());
		assertTrue(ApiConfig.gameList.isEmpty() && ApiConfig.hallList.isEmpty() && HallActivity.haveGames.isEmpty());
	}

	@Test
	public void downOnTheInstalledRowIsConsumedOnceItHasGames() throws Exception {
		Tv.install("test.game1");
		HallActivity hall = Tv.start();

		hall.allGamePager.requestFocus();
		// With an installed game in the row below, down on the all-games row is not consumed; on
		// the installed row itself it is.
		assertFalse(press(hall, KeyEvent.KEYCODE_DPAD_DOWN));
		HallActivity.haveGamePager.requestFocus();
		assertTrue(press(hall, KeyEvent.KEYCODE_DPAD_DOWN));
	}

	@Test
	public void touchIsIgnored() throws Exception {
		HallActivity hall = Tv.start();
		View item = Tv.page(hall.hotGamePager, 0).getChildAt(0);
		int[] at = new int[2];
		item.getLocationInWindow(at);
		// Sends a down and an up 10 px inside the first hot item; after one second of looper time
		// no detail dialog may exist.
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			hall.getWindow().getDecorView().dispatchTouchEvent(
					MotionEvent.obtain(0, 0, action, at[0] + 10, at[1] + 10, 0));
		}
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertNull(GameDetailDialog.instance);
	}
}
