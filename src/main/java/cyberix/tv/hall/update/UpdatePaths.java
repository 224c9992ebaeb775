/*
 * Holds the download directory; UpdateCheckTask creates it, replaces relativePath and sets
 * directory.
 */
package cyberix.tv.hall.update;

import java.io.File;

public final class UpdatePaths {
	final AppUpdater owner;
	public UpdatePaths(AppUpdater owner) {
		this.owner = owner;
		this.relativePath = File.separator + "cyberixHall" + File.separator;
	}
	
	/** 应用更新相对的根目录 */
	public String relativePath;
	
	/** 解析后的目录 */
	public File directory;
}
