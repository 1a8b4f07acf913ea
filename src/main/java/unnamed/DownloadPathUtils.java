package unnamed;

/** The folder that downloads are saved in, set by the download service. */
public class DownloadPathUtils {
	private static String defaultSaveRootPath;

	public static void setDefaultSaveRootPath(String path) {
		defaultSaveRootPath = path;
	}

	public static String getDefaultSaveRootPath() {
		return defaultSaveRootPath;
	}
}
