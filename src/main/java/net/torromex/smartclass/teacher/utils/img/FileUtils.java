/*
 * Removes a plain file by its path; folders and missing paths are skipped.
 */
package net.torromex.smartclass.teacher.utils.img;

import java.io.File;

public class FileUtils {

    public static void deleteFile(String path) {
        File file = new File(path);
        if (file.isFile()) {
            file.delete();
        }
    }
}
