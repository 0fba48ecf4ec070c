/*
 * A thread whose run asks MediaScannerConnection to scan one path. It passes the MIME type that
 * FileUtils.getMimeType derives from the File.
 */
package unnamed;

import android.content.Context;
import android.media.MediaScannerConnection;

import java.io.File;

/**
 * Has a finished download scanned into the media store.
 */
public class FileScanThread extends Thread {
    private String path;
    private File file;
    private Context context;

    public FileScanThread(String path, File file, Context context) {
        this.path = path;
        this.file = file;
        this.context = context;
    }

    @Override
    public void run() {
        // Because the callback is null, no completion notice comes back to this thread.
        MediaScannerConnection.scanFile(this.context, new String[] { this.path },
                new String[] { FileUtils.getMimeType(this.file) }, null);
    }
}
