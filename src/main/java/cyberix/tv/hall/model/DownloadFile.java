package cyberix.tv.hall.model;

/**
 * A game's APK download; it is saved as fileName_version.apk.
 */
public final class DownloadFile {
	public int id;
	public String url;
	public String fileName;
	/**
	 * Joined to fileName by an underscore, so test.game2 with 1.2 gives test.game2_1.2.apk.
	 */
	public String version;
	public int state;
	public int progress;
}
