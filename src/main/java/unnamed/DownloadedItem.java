package unnamed;

/**
 * One finished row of the Downloads tab, read from the download table by DownloadFragment.
 */
public class DownloadedItem {
    public String fileName = "";
    public long totalSize = 0;
    public String filePath = "";
    public String thumbnailUrl = "";
    public long id = 0;
    public long index = 0;
    public String sourceUrl = "";
}
