/*
 * A single callback, onDownloadStart, that receives the URL of a download.
 */
package unnamed;

public interface DownloadListener {
    void onDownloadStart(String url);
}
