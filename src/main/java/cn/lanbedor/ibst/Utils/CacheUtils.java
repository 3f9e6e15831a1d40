/*
 * Walks folders recursively to sum their file lengths, delete their contents and format a byte
 * count.
 */
package cn.lanbedor.ibst.Utils;

import java.io.File;
import java.math.BigDecimal;

/**
 * Size and clearing of a cache folder.
 */
public class CacheUtils {

    /**
     * Bytes in a folder and all its sub-folders.
     */
    public static long getFolderSize(File file) {
        long size = 0;
        // listFiles is null for a plain file or an unreadable folder, which then counts as 0
        // bytes.
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                size += f.isDirectory() ? getFolderSize(f) : f.length();
            }
        }
        return size;
    }

    /**
     * Deletes what a folder holds, and the folder itself too when deleteThisPath is set.
     */
    public static void deleteFolderFile(String filePath, boolean deleteThisPath) {
        File file = new File(filePath);
        File[] files = file.listFiles();
        if (files != null) {
            for (File f : files) {
                // Children are always deleted themselves; only the top call may keep its folder.
                deleteFolderFile(f.getAbsolutePath(), true);
            }
        }
        // A plain file passed at the top level is deleted even when deleteThisPath is false.
        // delete results are ignored.
        if (deleteThisPath || !file.isDirectory()) {
            file.delete();
        }
    }

    /**
     * A size in bytes as text, e.g. "0.0B", "12.5KB", "3.2MB".
     */
    public static String getFormatSize(double size) {
        String[] units = {"B", "KB", "MB", "GB", "TB"};
        int unit = 0;
        // Example: 12800 divides once to 12.5 with unit KB. TB is the cap, so larger sizes stay in
        // TB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        // new BigDecimal(double) takes the exact binary value, and only then is it rounded to one
        // place.
        return new BigDecimal(size).setScale(1, BigDecimal.ROUND_HALF_UP).toPlainString() + units[unit];
    }
}
