/*
 * Checks, under Robolectric, three FileUtils helpers: the file name taken from a download URL, the
 * MIME type chosen from a file's extension, and the folder chosen for storage when external
 * storage is not mounted.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * The helpers behind a finished download, with the context the application hands the holder.
 */
@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void fileNameIsTheLastSegmentWithoutTheQuery() {
        // The query after the '?' is dropped, so both URLs give the same name.
        assertEquals("app.apk", FileUtils.getFileName("http://127.0.0.1/download/app.apk?v=2"));
        assertEquals("app.apk", FileUtils.getFileName("http://127.0.0.1/download/app.apk"));
    }

    @Test
    public void mimeTypeFollowsTheExtension() {
        // Upper-case MP3 still maps to audio, so the extension match ignores case. An extension
        // that is not listed, such as txt, gets the catch-all type.
        assertEquals("audio/*", FileUtils.getMimeType(new File("a.MP3")));
        assertEquals("video/*", FileUtils.getMimeType(new File("b.mp4")));
        assertEquals("image/*", FileUtils.getMimeType(new File("c.png")));
        assertEquals("application/vnd.android.package-archive", FileUtils.getMimeType(new File("d.apk")));
        assertEquals("*/*", FileUtils.getMimeType(new File("e.txt")));
    }

    @Test
    public void storageFallsBackToTheAppFilesFolderWithoutExternalStorage() {
        // Unmounting the shadowed storage forces the fallback. The expected path is the app's
        // files folder plus a trailing slash, without the requested subfolder.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        assertEquals(RuntimeEnvironment.getApplication().getFilesDir().getAbsolutePath() + "/",
                FileUtils.getStorageDir("/Tencent/AppWall/apk/"));
    }
}
