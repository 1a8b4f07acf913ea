package unnamed;

/**
 * The head of the bookmarks and history pages: its style for the "box" rows (a link covering the
 * row), their "stuff" (icon and title) and one-line "ellipses" titles. The page opens the content
 * div, which the writer closes with "</div></body></html>".
 */
public class BookmarkHtml {
    public static final String HEADER = "<!DOCTYPE html><html><head>"
            + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
            + "<meta charset=\"utf-8\"><style>"
            + "body{margin:0;background:#f2f2f2;font-family:sans-serif;}"
            + "#content{margin:8px;}"
            + ".box{position:relative;background:#fff;margin:6px 0;padding:10px;border-radius:4px;box-shadow:0 1px 2px #aaa;}"
            + ".box a{position:absolute;top:0;left:0;width:100%;height:100%;z-index:1;}"
            + ".stuff{display:flex;align-items:center;}"
            + ".stuff img{margin-right:10px;}"
            + ".ellipses{margin:0;color:#333;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}"
            + "</style></head><body><div id=\"content\">";
}
