/*
 * Checks that a package-added broadcast for a catalogue game marks it installed, updates its open
 * detail dialog and puts it in the installed row, and that a package-removed broadcast undoes
 * both. send delivers the broadcast through the InstallBroadCast receiver that the manifest
 * declares. The test builds a three-game catalogue with Tv, starts the hall and opens the second
 * game's detail before sending.
 */
package cyberix.tv.hall.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.gamedetail.GameDetailDialog;
import cyberix.tvjl.hall.R;
import cyberix.tvjl.hall.Tv;
import cyberix.tvjl.hall.activity.HallActivity;

@RunWith(RobolectricTestRunner.class)
public class InstallBroadCastTest {
	@Rule
	public TemporaryFolder server = new TemporaryFolder();

	@After
	public void off() {
		Tv.off();
	}

	/** Sends a package broadcast to the receiver that the manifest declares for it. */
	static void send(String action, String packageName) {
		Context context = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		// The test fails unless the manifest resolves this intent to InstallBroadCast, so a
		// receiver dropped from the manifest is caught rather than skipped.
		boolean declared = false;
		for (ResolveInfo receiver : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			declared |= receiver.activityInfo.name.equals(InstallBroadCast.class.getName());
		}
		assertTrue(declared);
		// A registered InstallBroadCast filter without the package scheme is given one, so it
		// matches the intent's package: data under Android's filter rules.
		for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (registered.broadcastReceiver instanceof InstallBroadCast && !registered.intentFilter.hasDataScheme("package")) {
				registered.intentFilter.addDataScheme("package");
			}
		}
		context.sendBroadcast(intent);
		// Runs the queued main-looper work, so the receiver and the screen updates it causes
		// finish before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void installedGameJoinsTheInstalledRowAndLeavesItWhenRemoved() throws Exception {
		Tv.catalogue(server.getRoot(), 3);
		Tv.on(server.getRoot());
		HallActivity hall = Tv.start();
		// Position 1 on the first all-games page is game 2, package test.game2, which is not
		// installed yet, so the installed row is empty.
		GameDetailDialog detail = Tv.choose(Tv.page(hall.allGamePager, 0), 1);
		TextView word = (TextView) detail.findViewById(R.id.downloadText);
		assertEquals("未安装", word.getText().toString());
		assertEquals(0, HallActivity.haveGamePager.getAdapter().getCount());

		send(Intent.ACTION_PACKAGE_ADDED, "test.game2");

		assertEquals("已安装", word.getText().toString());
		// gameList index 1 is the same game; its state moves from 2 to 1.
		assertEquals(1, ApiConfig.gameList.get(1).state);
		detail.dismiss();
		// The installed row now holds only this game, and choosing it must bring back the same
		// dialog object, now showing game 2's name.
		assertTrue(Tv.choose(Tv.page(HallActivity.haveGamePager, 0), 0).isShowing());
		assertEquals("游戏2", ((TextView) detail.findViewById(R.id.detail_game_name)).getText().toString());

		send(Intent.ACTION_PACKAGE_REMOVED, "test.game2");

		// Removal sets the state back to 2 and empties the installed row again.
		assertEquals(2, ApiConfig.gameList.get(1).state);
		assertEquals(0, HallActivity.haveGamePager.getAdapter().getCount());
	}
}
