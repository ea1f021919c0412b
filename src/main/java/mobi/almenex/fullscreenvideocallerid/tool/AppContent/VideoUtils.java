/*
 * Finds a file name's extension by comparing the last dot with the last forward or back slash, and
 * copies a file byte for byte; VideoListActivity uses these to filter MP4 videos and to save the
 * chosen one.
 */
package mobi.almenex.fullscreenvideocallerid.tool.AppContent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class VideoUtils {

    public static final char EXTENSION_SEPARATOR = '.';
    private static final int NOT_FOUND = -1;
    private static final char UNIX_SEPARATOR = '/';
    private static final char WINDOWS_SEPARATOR = '\\';

    public static String getExtension(String filename) {
        if (filename == null) {
            return null;
        }
        int index = indexOfExtension(filename);
        if (index == NOT_FOUND) {
            return "";
        } else {
            // Returns the text after the dot, so a.mp4 gives mp4 and a name ending in a dot gives
            // an empty string.
            return filename.substring(index + 1);
        }
    }

    public static int indexOfExtension(String filename) {
        if (filename == null) {
            return NOT_FOUND;
        }
        int extensionPos = filename.lastIndexOf(EXTENSION_SEPARATOR);
        int lastSeparator = indexOfLastSeparator(filename);
        // A dot before the last separator belongs to a folder name, so dir.v/clip gives NOT_FOUND
        // and getExtension returns an empty string, while dir/clip.mp4 gives the dot's index.
        return lastSeparator > extensionPos ? NOT_FOUND : extensionPos;
    }

    public static int indexOfLastSeparator(String filename) {
        if (filename == null) {
            return NOT_FOUND;
        } else {
            int lastUnixPos = filename.lastIndexOf(UNIX_SEPARATOR);
            int lastWindowsPos = filename.lastIndexOf(WINDOWS_SEPARATOR);
            // Math.max picks whichever separator comes later; with neither present both are -1, so
            // -1 is returned.
            return Math.max(lastUnixPos, lastWindowsPos);
        }
    }

    /**
     * Overwrites outputFile; both streams are closed on success and on failure.
     */
    public static void copyFile(File inputFile, File outputFile)
            throws IOException {
        try (InputStream is = new FileInputStream(inputFile);
             OutputStream os = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[1024];
            int bytesRead;
            // Copies in 1024-byte chunks, writing only the bytes actually read, and stops when
            // read returns -1 at end of stream.
            while ((bytesRead = is.read(buffer)) > 0) {
                os.write(buffer, 0, bytesRead);
            }
        }
    }
}
