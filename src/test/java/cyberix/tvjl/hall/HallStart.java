/*
 * Runs the app from WelcomeActivity over the hall under stubs/www with two packages installed and
 * waits for both ad images. It prints each row's pages of game names and each ad address, then
 * saves a screenshot of the window to target/hall.png. Tv.off in finally stops the server even
 * when a step fails.
 */
package cyberix.tvjl.hall;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cyberix.tv.hall.adapter.ViewPageAdapter;
import cyberix.tv.hall.config.ApiConfig;
import cyberix.tv.hall.model.AdItem;
import cyberix.tvjl.hall.activity.HallActivity;

/** Starts the hall as a TV would, on the sample hall in stubs/www: mvn test -Dtest=HallStart */
@RunWith(RobolectricTestRunner.class)
public class HallStart {
	@Test
	public void start() throws Exception {
		Tv.on(new File("stubs/www"));
		try {
			// Installed before the hall starts, so they are present when its rows are built.
			Tv.install("com.example.tvgame.chess");
			Tv.install("com.example.tvgame.go");
			HallActivity hall = Tv.start();
			ImageView ad1 = (ImageView) hall.findViewById(R.id.hall_adimg1);
			ImageView ad2 = (ImageView) hall.findViewById(R.id.hall_adimg2);
			Tv.idleUntil(() -> ad1.getDrawable() != null && ad2.getDrawable() != null);
			print("hot games", hall.hotGamePager);
			print("all games", hall.allGamePager);
			print("installed games", HallActivity.haveGamePager);
			for (Object ad : ApiConfig.adList) {
				System.out.println("ad: " + ((AdItem) ad).url);
			}
			View screen = hall.getWindow().getDecorView();
			// Draws the decor view into a bitmap of its laid-out size and writes it as PNG, which
			// is lossless, so the quality 100 has no effect.
			Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
			screen.draw(new Canvas(shot));
			try (FileOutputStream out = new FileOutputStream("target/hall.png")) {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: target/hall.png");
		} finally {
			Tv.off();
		}
	}

	private static void print(String row, ViewPager pager) {
		System.out.println(row + ":");
		// Each page of the pager adapter is a GridView. Item views are built with getView and a
		// null convertView rather than read from the laid-out grid, so pages that are not on
		// screen are listed too.
		ViewPageAdapter pages = (ViewPageAdapter) pager.getAdapter();
		for (int page = 0; page < pages.getCount(); page++) {
			GridView grid = (GridView) pages.pages.get(page);
			// Pages are printed counting from 1.
			StringBuilder names = new StringBuilder("  page " + (page + 1) + ":");
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				View item = grid.getAdapter().getView(i, null, grid);
				names.append(' ').append(((TextView) item.findViewById(R.id.game_name)).getText());
			}
			System.out.println(names);
		}
	}
}
