/*
 * A plain bean with a getter and setter per field, filled by AnalyticsTracker from an opened file
 * and read back as a list entry. size is whatever the caller passes; lastModified there is the
 * file's modification time in milliseconds divided by 1000.
 */
package r1;

/**
 * A document in a list: lastModified is in seconds, as the media store gives it; uri is set only
 * for a recent file that was opened from the picker or another app.
 */
public class DocFile {

    private String name;
    private String path;
    private String uri;
    private long size;
    private long lastModified;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getUri() {
        return uri;
    }

    public void setUri(String uri) {
        this.uri = uri;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }
}
