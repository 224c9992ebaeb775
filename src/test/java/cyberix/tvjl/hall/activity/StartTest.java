/*
 * Robolectric tests start WelcomeActivity against a temporary folder and check what startup leaves
 * behind: the game, hall and ad lists in ApiConfig and the dialogs it shows. Each test fills or
 * breaks the folder's files before Tv.on, then starts the activity. Two tests check the loaded
 * lists. The other two check that a missing or truncated gamelist.xml raises a non-progress alert.
 * The After method runs Tv.off after every test.
 */
package cyberix.tvjl.hall.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ImageView;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.model.AdItem;
import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.Tv;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	/**
	 * TemporaryFolder gives each test a fresh root that is deleted afterwards, so files written or
	 * deleted in one test cannot reach the next.
	 */
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void off() {
		Tv.off();
	}

	@Test
	public void splashLoadsCatalogueThenOpensHall() throws Exception {
		Tv.catalogue(server.getRoot(), 7, 3, 1);
		Tv.on(server.getRoot());
		Tv.install("test.game2");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		assertTrue(((ImageView) welcome.findViewById(R.id.imgWelcome)).isShown());

		HallActivity hall = Tv.start(welcome);

		assertNotNull(hall);
		// getLatestDialog returns the most recently created dialog, so this cast holds only if the
		// loading dialog was the last one made during startup.
		ProgressDialog loading = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("正在初始化本地信息,请稍候…", shadowOf(loading).getMessage());
		// The loading dialog must already be dismissed by the time Tv.start returns.
		assertFalse(loading.isShowing());
		assertEquals(7, ApiConfig.gameList.size());
		assertEquals(1, ApiConfig.gameList.get(1).state);
		assertEquals(2, ApiConfig.gameList.get(0).state);
		assertEquals(3, ApiConfig.hallList.get(0).id);
		assertEquals(1, ApiConfig.hallList.get(1).id);
		assertEquals("http://n.gamehall.example/hall/609/a2.png", ((AdItem) ApiConfig.adList.get(1)).url);
	}

	@Test
	public void adsAndHotGamesFallBackToTheAppsOwnLists() throws Exception {
		Tv.catalogue(server.getRoot(), 3);
		// Deleting adlist.xml and game_hot.xml under tv/609 means the ad and hall assertions below
		// cannot come from those two files.
		new File(server.getRoot(), "tv/609/adlist.xml").delete();
		new File(server.getRoot(), "tv/609/game_hot.xml").delete();
		Tv.on(server.getRoot());

		Tv.start();

		assertEquals("http://n.gamehall.example/hall/609/ad/ad1.png", ((AdItem) ApiConfig.adList.get(0)).url);
		assertEquals(2, ApiConfig.adList.size());
		assertEquals(1, ApiConfig.hallList.get(0).id);
		assertEquals(2, ApiConfig.hallList.get(1).id);
	}

	@Test
	public void withoutCatalogueAsksToCheckNetworkAndClosesOnConfirm() throws Exception {
		Tv.on(server.getRoot());
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();

		// A one-element array lets the lambda store the dialog it found, since a lambda can only
		// capture effectively final locals.
		AlertDialog[] alert = new AlertDialog[1];
		Tv.idleUntil(() -> (alert[0] = network()) != null);
		assertEquals("系统提示", shadowOf(alert[0]).getTitle());
		assertEquals("请检查网络重试", shadowOf(alert[0]).getMessage());
		assertTrue(alert[0].isShowing());
		assertFalse(welcome.isFinishing());
		alert[0].getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The click only queues its handling on the main looper; idling runs that handling before
		// isFinishing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(welcome.isFinishing());
		// Null means the confirm button closed the welcome screen without starting any other
		// activity.
		assertEquals(null, shadowOf(welcome).getNextStartedActivity());
	}

	@Test
	public void aCatalogueCutShortAsksToCheckNetworkToo() throws Exception {
		// These bytes stop partway through an element, so the XML cannot be parsed to its end.
		Tv.write(server.getRoot(), "tv/609/gamelist.xml", "<games><game><gameid>1".getBytes(StandardCharsets.UTF_8));
		Tv.on(server.getRoot());
		Robolectric.buildActivity(WelcomeActivity.class).setup();

		Tv.idleUntil(() -> network() != null);
		assertEquals("请检查网络重试", shadowOf(network()).getMessage());
	}

	/**
	 * Returns the first shown dialog that is not a ProgressDialog, or null. Any such dialog is
	 * assumed to be an AlertDialog, and the cast throws ClassCastException otherwise.
	 */
	private static AlertDialog network() {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!(dialog instanceof ProgressDialog)) {
				return (AlertDialog) dialog;
			}
		}
		return null;
	}
}
