/*
 * Unit test pinning how VideoUtils.getExtension treats a normal file name, a dot only in a
 * directory, and null.
 */
package mobi.almenex.fullscreenvideocallerid.tool;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import mobi.almenex.fullscreenvideocallerid.tool.AppContent.VideoUtils;

public class VideoUtilsTest {

    @Test
    public void extensionIsTheTextAfterTheLastDotOfTheFileName() {
        assertEquals("mp4", VideoUtils.getExtension("a/b.mp4"));
        // The only dot sits in the directory "a.b", so the file name "c" has no extension and
        // yields an empty string.
        assertEquals("", VideoUtils.getExtension("a.b/c"));
        assertNull(VideoUtils.getExtension(null));
    }
}
