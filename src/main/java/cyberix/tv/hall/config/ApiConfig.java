package cyberix.tv.hall.config;

import java.util.ArrayList;
import java.util.List;

public final class ApiConfig {
	public static String versionUrl = "http://update.example/ver_apk.php?game=tv_jl_hall&sp=5&act=0";
	public static ArrayList downloadList = new ArrayList();
	public static List gameList = new ArrayList();
	public static List installedList = new ArrayList();
	public static List hallList = new ArrayList();
	public static boolean updateEnabled = true;
	public static boolean debugMode = false;

}
