/*
 * Helpers for writing text files on external storage: creating parent directories and empty files,
 * appending text, and asking the media scanner to index new files once appContext is set.
 * writeFile and appendLine build on createFileAt and touchFile, which rely on getParentPath,
 * ensureDir and createDirs. Most helpers print and swallow exceptions, while writeFile lets write
 * errors escape.
 */
package ble.util;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;

public class FileUtil {
    public static Context appContext;

    static {
        new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String separator = File.separator;
        String parentDir = Environment.getExternalStorageDirectory() + File.separator;
    }

    /**
     * Returns false for an empty path or content. Otherwise it creates missing parents and the
     * file, then writes with FileWriter, appending or overwriting per the flag. An IOException
     * from opening or writing propagates, while one from close is only printed.
     */
    public static boolean writeFile(String filePath, String content, boolean append) throws IOException {
        if (TextUtils.isEmpty(filePath)) {
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            return false;
        }
        FileWriter fileWriter = null;
        try {
            // Its boolean is ignored because createFile also returns false for a file that already
            // exists.
            createFileAt(filePath);
            File mFile = new File(filePath);
            if (!mFile.exists()) {
                if (!mFile.mkdirs()) {
                    return false;
                }
            }

            fileWriter = new FileWriter(filePath, append);
            fileWriter.write(content);
            fileWriter.flush();
        } finally {
            if (fileWriter != null) {
                try {
                    fileWriter.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Cuts at the last separator, so "/a/b/c.txt" yields "/a/b". A path with no separator yields
     * an empty string, and a null or empty path is returned unchanged.
     */
    public static String getParentPath(String path) {
        if (TextUtils.isEmpty(path)) {
            return path;
        }
        final int liPos = path.lastIndexOf(File.separator);
        if (liPos == -1) {
            return "";
        }
        return path.substring(0, liPos);
    }

    public static boolean ensureDir(String dir) {
        if (TextUtils.isEmpty(dir)) {
            return false;
        }
        final File dirFolder = new File(dir);
        // If the path exists as a regular file, mkdirs fails and false is returned.
        if (dirFolder.exists() && dirFolder.isDirectory()) return true;
        return dirFolder.mkdirs();
    }

    public static void createDirs(String dirPath) {
        try {
            File dirFile = new File(dirPath);
            if (!dirFile.exists()) {
                dirFile.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void scanMedia(File file) {
        if (appContext == null) {
           return;
        }
        MediaScannerConnection.scanFile(appContext, new String[]{file.getAbsolutePath()}, null, null);
    }
    public static boolean createFileAt(String file) {
        if (TextUtils.isEmpty(file)) return false;

        return createFile(new File(file));
    }
    /**
     * Returns true only when this call creates the file. A parent that cannot be made, an existing
     * file or an IOException all give false.
     */
    public static boolean createFile(File file) {
        if (file == null) return false;

        final String parentDir = getParentPath(file.getAbsolutePath());
        if (!ensureDir(parentDir)) return false;

        if (!file.exists()) {
            try {
                boolean created = file.createNewFile();
                scanMedia(file);
                return created;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Folder and file name are concatenated directly, so folder must end with a separator. The
     * line gets a CRLF ending, is encoded with the platform default charset and is written at the
     * current end of the file. rwd mode writes content synchronously to the device.
     */
    public static void appendLine(String line, String folder, String file) {
        touchFile(folder, file);
        String filePath = folder + file;
        String strConctent = line + "\r\n";

        try {
            File file2 = new File(filePath);
            if (!file2.exists()) {
                file2.getParentFile().mkdirs();
                file2.createNewFile();
            }
            RandomAccessFile rf = new RandomAccessFile(file2, "rwd");
            rf.seek(file2.length());
            rf.write(strConctent.getBytes());
            rf.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public static File touchFile(String folder, String file) {
        createDirs(folder);
        File fileToTouch = null;
        try {
            fileToTouch = new File(folder + file);
            if (!fileToTouch.exists()) {
                fileToTouch.createNewFile();
            }
            scanMedia(fileToTouch);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fileToTouch;
    }

}
