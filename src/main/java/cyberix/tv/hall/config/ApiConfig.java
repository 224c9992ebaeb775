/*
 * Holds process-wide static settings and game lists that other classes read and change directly.
 * InstallBroadCast, for example, updates entries of gameList and passes their indexes to
 * HallActivity.
 */
package cyberix.tv.hall.config;

import java.util.ArrayList;
import java.util.List;

import cyberix.tv.hall.model.GameItem;

public final class ApiConfig {
	public static String versionUrl = "http://update.example/ver_apk.php?game=tv_jl_hall&sp=5&act=0";
	public static ArrayList downloadList = new ArrayList();
	public static List<GameItem> gameList = new ArrayList<GameItem>();
	public static List installedList = new ArrayList();
	public static List<GameItem> hallList = new ArrayList<GameItem>();
	public static List<Integer> hotGameIds = new ArrayList<Integer>();
	public static List adList = new ArrayList();
	public static boolean updateEnabled = true;
	public static boolean debugMode = false;
	public static boolean initialized = false;

}
