/*
 * Covers several small utilities: the monitor root path built from the cluster name, stack trace
 * text, the layout of storage file names, and masking of JSON and plain strings.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;

class SmallUtilsTest {

    @Test
    void monitorRootPathUsesClusterName() {
        // The expected path is the cluster name followed by /runtime/monitor/nodes.
        System.setProperty("clusterName", "cluster-a");
        assertEquals("cluster-a/runtime/monitor/nodes", CoreConstants.MONITORROOTPATH);
    }

    @Test
    void stackTraceAsTextIncludesCause() {
        // The text starts like printStackTrace output and includes the cause in a Caused by
        // section.
        String text = ExceptionUtils.getExceptionStackTraceMessage(new Exception("outer", new IllegalStateException("inner")));
        assertTrue(text.startsWith("java.lang.Exception: outer"));
        assertTrue(text.contains("Caused by: java.lang.IllegalStateException: inner"));
    }

    @Test
    void storageFileNames() {
        // The expected paths contain the current month or day, so they are computed at run time.
        String month = new SimpleDateFormat("yyyyMM").format(new Date());
        String day = new SimpleDateFormat("yyyyMMdd").format(new Date());
        // The layout is the two leading arguments, then yyyyMM, then app, form and id, then an
        // attachments folder and the file name.
        assertEquals("/t/a/" + month + "/app/form/1/attachments/f.txt", FileNameUtils.getAttachmentFileName("t", "a", "app", "form", 1, "f.txt"));
        // This overload has no app and form segments; the number sits directly after the month.
        assertEquals("/t/a/" + month + "/9/f.txt", FileNameUtils.getAttachmentFileName("t", "a", 9, "f.txt"));
        assertEquals("/t/a/" + month + "/app/form/1/images/p.png", FileNameUtils.getImageFileName("t", "a", "app", "form", 1, "p.png"));
        assertEquals("/t/a/" + month + "/app/form/1/rich_resources/r.png", FileNameUtils.getRichTextResource("t", "a", "app", "form", 1, "r.png"));
        // Bill and report images have no date segment.
        assertEquals("/t/a/bill/bill_x/p.png", FileNameUtils.getBillImageFileName("t", "a", "bill_x", "p.png"));
        assertEquals("/t/a/rpt/rpt_x/p.png", FileNameUtils.getRptImageFileName("t", "a", "rpt_x", "p.png"));
        // A null argument appears in the path as the literal text null.
        assertEquals("/t/a/doc/ent/null/p.png", FileNameUtils.getImageAttFileName("t", "a", "ent", null, "p.png"));
        // Export names use the full day, yyyyMMdd, instead of the month.
        assertEquals("/t/a/" + day + "/app/tag/f.xlsx", FileNameUtils.getExportFileName("t", "a", "app", "tag", "f.xlsx"));
        assertEquals("/t/a/" + day + "/app/tag/dir", FileNameUtils.getExportFolderName("t", "a", "app", "tag", "dir"));
    }

    @Test
    void maskJsonAndStrings() {
        // Keeps the first two characters of every key and value and appends two asterisks. A
        // number is masked like a string, so 42 becomes "42**".
        assertEquals("{\"na**\":\"Zh**\",\"ag**\":\"42**\"}", MaskUtil.maskJsonString("{\"name\":\"Zhang\",\"age\":42}", 2));
        // Arrays and nested objects are processed recursively.
        assertEquals("[\"ab**\",{\"k**\":[\"x**\"]}]", MaskUtil.maskJsonString("[\"abc\",{\"k\":[\"x\"]}]", 2));
        // Input that is not valid JSON masks to just **.
        assertEquals("**", MaskUtil.maskJsonString("{not json}", 2));
        assertEquals("se**", MaskUtil.maskString("secret", 2));
        // A string shorter than the kept length is kept whole and still gets **; null gives **
        // alone.
        assertEquals("a**", MaskUtil.maskString("a", 2));
        assertEquals("**", MaskUtil.maskString(null, 2));
    }
}
