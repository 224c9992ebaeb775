package cyberix.tv.hall.model;

/**
 * One game of the catalogue. state: 1 installed, 2 not installed, 3-8 the download states.
 */
public final class GameItem {
	public int id;
	public String name;
	/**
	 * Full address: the feed's relative name gets the hall's base, and iconUrl also gets .png.
	 */
	public String url;
	/**
	 * Starts with one added space; a backslash-n from the feed stays as two characters here.
	 */
	public String desc;
	public String packageName;
	public int iconRes;
	public String size;
	public String version;
	public String iconUrl;
	public String screenshot;
	public String level;
	public String downloadNum;
	public int state;
	public int progress;
}
