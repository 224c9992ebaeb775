/*
 * Static screen metrics shared across the process; GameGridAdapter multiplies its fixed cell sizes
 * by scale.
 */
package cyberix.tv.hall.config;

public final class ScreenSize {
	public static float screenHeight;
	public static float screenWidth;
	public static float scale;
	public static float xdpi;
	public static float ydpi;
	public static float fontScale;
	public static float widthZoom;
	public static float heightZoom;
	public static int statusBarTop;
}
