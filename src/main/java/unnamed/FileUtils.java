/*
 * Static file helpers for an Android download flow. They derive a file name from a URL, choose a
 * storage directory (a writable mounted external card, or else the app's internal files
 * directory), build an apk target path from both, guess a MIME type from the extension, start a
 * background media scan, and list installed package names. The context comes from
 * AppContextHolder, so that holder must be set up before any helper that needs a context is
 * called.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileUtils {
    private FileUtils() {
    }

    public static String getFileName(String url) {
        return parseFileName(url);
    }

    private static String parseFileName(String url) {
        String result = "";
        if (url != null) {
            int index = url.indexOf("?");
            int temp = url.lastIndexOf("/");
            // temp becomes the start of the name. A '?' at index 0 or before the last slash is
            // ignored, so "h?x=/y" gives "y".
            if (index > 0 && ++temp <= index) {
                result = url.substring(url.lastIndexOf("/") + 1, index);
            } else {
                result = url.substring(url.lastIndexOf("/") + 1);
            }
        }

        return result;
    }

    /**
     * folderName is appended directly to the external root, so it must start with "/". The
     * internal fallback ignores folderName entirely. Either way the result ends with "/". The
     * mkdirs outcome is not checked.
     */
    public static String getStorageDir(String folderName) {
        String storageDir;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && Environment.getExternalStorageDirectory().canWrite()) {
            File file = new File(Environment.getExternalStorageDirectory().getPath() + folderName);
            if (!file.exists()) {
                file.mkdirs();
            }

            storageDir = file.getAbsolutePath();
            if (!storageDir.endsWith("/")) {
                storageDir = storageDir + "/";
            }
        } else {
            storageDir = AppContextHolder.getInstance().getContext().getFilesDir().getAbsolutePath();
            if (!storageDir.endsWith("/")) {
                storageDir = storageDir + "/";
            }
        }

        return storageDir;
    }

    /**
     * Returns false only when the file is missing. true means a FileScanThread was started, not
     * that the scan has finished.
     */
    public static boolean scanFileAsync(String path, Context context) {
        boolean exists = true;
        File file = new File(path);
        if (!file.exists()) {
            exists = false;
        } else {
            FileScanThread thread = new FileScanThread(path, file, context);
            thread.start();
        }

        return exists;
    }

    public static String getMimeType(File file) {
        String title = file.getName();
        // Uses the text after the last dot, lowercased. A name with no dot uses the whole name as
        // its extension.
        String fileEndName = title.substring(title.lastIndexOf(".") + 1, title.length()).toLowerCase();
        String type;
        if (!fileEndName.equals("m4a") && !fileEndName.equals("mp3") && !fileEndName.equals("mid") && !fileEndName.equals("xmf") && !fileEndName.equals("ogg") && !fileEndName.equals("wav")) {
            if (!fileEndName.equals("3gp") && !fileEndName.equals("mp4")) {
                if (!fileEndName.equals("jpg") && !fileEndName.equals("gif") && !fileEndName.equals("png") && !fileEndName.equals("jpeg") && !fileEndName.equals("bmp")) {
                    if (fileEndName.equals("apk")) {
                        type = "application/vnd.android.package-archive";
                    } else {
                        type = "*";
                    }
                } else {
                    type = "image";
                }
            } else {
                type = "video";
            }
        } else {
            type = "audio";
        }

        if (!fileEndName.equals("apk")) {
            type = type + "/*";
        }

        return type;
    }

    public static List<String> getInstalledPackageNames() {
        ArrayList<String> result = new ArrayList<String>();
        PackageManager pm = AppContextHolder.getInstance().getContext().getPackageManager();
        List<PackageInfo> pInfo = pm.getInstalledPackages(PackageManager.GET_SIGNATURES);
        Iterator<PackageInfo> iterator = pInfo.iterator();

        // Only each package's name is collected, in the order the package manager returns them.
        while (iterator.hasNext()) {
            PackageInfo info = iterator.next();
            result.add(info.packageName);
        }

        return result;
    }

    /**
     * The storage directory already ends with "/" and a separator is added as well, so the result
     * looks like ".../apk//b.apk". The file name comes from parseFileName, so a query string is
     * dropped.
     */
    public static String getApkPath(String url) {
        String path = getStorageDir("/Tencent/AppWall/apk/");
        String fileName = getFileName(url);
        path = path + File.separator + fileName;
        return path;
    }
}
