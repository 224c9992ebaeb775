/*
 * Pages a ViewPager through a fixed list of ready-made Views. Each page's View is added when the
 * pager instantiates it, is removed when it is destroyed, and serves as its own page key; no state
 * is saved or restored.
 */
package cyberix.tv.hall.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import java.util.List;

public class ViewPageAdapter  extends PagerAdapter{
	public List pages  = null;

	public ViewPageAdapter(List pages) {
		this.pages = pages;
	}

	public void destroyItem(View container, int position, Object object) {
		((ViewPager) container).removeView((View) object);
	}

	public void finishUpdate(View container) {
	}

	public int getCount() {
		return pages.size();
	}

	public Object instantiateItem(View container, int position) {
		((ViewPager) container).addView((View) pages.get(position), 0);
		return pages.get(position);
	}

	public boolean isViewFromObject(View view, Object obj) {
		return view == obj;
	}

	public void restoreState(Parcelable parcel, ClassLoader cl) {
	}

	public Parcelable saveState() {
		return null;
	}

	public void startUpdate(View container) {
	}

}
