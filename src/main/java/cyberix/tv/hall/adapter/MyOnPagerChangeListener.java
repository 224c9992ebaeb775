package cyberix.tv.hall.adapter;

import android.support.v4.view.ViewPager.OnPageChangeListener;

/**
 * Keeps the page a pager shows, so a click on a grid item can find its game (page * 5 + position).
 */
public final class MyOnPagerChangeListener implements OnPageChangeListener {
	private int page = 0;

	public final int getPage() {
		return page;
	}

	/**
	 * Called with the new page index; getPage returns it until the next selection and starts at 0.
	 */
	public final void onPageSelected(int position) {
		page = position;
	}

	public final void onPageScrolled(int position, float offset, int offsetPixels) {
	}

	public final void onPageScrollStateChanged(int state) {
	}
}
