package com.brirora.ldz.shanghai.utils;

import java.io.File;

/**
 * 图片缓存清理
 */
public class GlideCatchUtil {

    /**
     * Deletes everything inside the folder at filePath; the folder itself is kept, since photos
     * are written into it later.
     */
    public static void deleteFolderFile(String filePath) {
        File[] files = new File(filePath).listFiles();
        // listFiles gives null when the path is not a folder or cannot be read; then nothing is
        // done.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                // Subfolders are emptied first, because File.delete fails on a folder that still
                // holds files.
                deleteFolderFile(file.getAbsolutePath());
            }
            file.delete();
        }
    }
}
