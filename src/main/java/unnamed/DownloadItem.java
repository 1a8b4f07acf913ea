package unnamed;

import java.io.Serializable;

/**
 * One finished download as the File tab hands it to DownloadedFilesFragment in its arguments.
 */
public class DownloadItem implements Serializable {
    public String title = "";
    public long size = 0;
    public String thumbnailUrl = "";
    public String filePath = "";
    public long downloadId = 0;
}
