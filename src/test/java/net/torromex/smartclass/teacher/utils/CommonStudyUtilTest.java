/*
 * Pins the numeric type code that getMyFileFormat gives a path, and the extension that
 * getFileFormat extracts.
 */
package net.torromex.smartclass.teacher.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The file type codes that a file sent to a screen carries (vicescreen_upload_file). */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class CommonStudyUtilTest {

    @Test
    public void fileTypeCodesFollowTheExtension() {
        // The uppercase JPG still maps to 2, so the extension match ignores case. ppt and pptx get
        // distinct codes, and an unlisted extension such as zip gives 0.
        assertEquals(2, CommonStudyUtil.getMyFileFormat("dir/photo.JPG"));
        assertEquals(3, CommonStudyUtil.getMyFileFormat("lesson.mp4"));
        assertEquals(4, CommonStudyUtil.getMyFileFormat("notes.pdf"));
        assertEquals(5, CommonStudyUtil.getMyFileFormat("slides.ppt"));
        assertEquals(7, CommonStudyUtil.getMyFileFormat("slides.pptx"));
        assertEquals(8, CommonStudyUtil.getMyFileFormat("plan.docx"));
        assertEquals(0, CommonStudyUtil.getMyFileFormat("archive.zip"));
        // With several dots, the text after the last one is the extension: a/b.c.pdf gives pdf.
        assertEquals("pdf", CommonStudyUtil.getFileFormat("a/b.c.pdf"));
    }
}
