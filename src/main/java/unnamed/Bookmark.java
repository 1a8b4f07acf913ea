package unnamed;

/**
 * A bookmark or suggestion row: its URL, title and the drawable id of its icon.
 */
public class Bookmark {
    private String url;
    private String title;
    private int imageId;

    public Bookmark(String url, String title) {
        this(url, title, 0);
    }

    public Bookmark(String url, String title, int imageId) {
        this.url = url;
        this.title = title;
        this.imageId = imageId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getImageId() {
        return imageId;
    }
}
