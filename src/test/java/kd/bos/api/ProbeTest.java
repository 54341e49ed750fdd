/*
 * Checks that Probe.touch with the DB item writes a line naming that item to standard output.
 */
package kd.bos.api;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class ProbeTest {

    @Test
    void touchForwardsToCostProbeWhenEnabled() {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // Standard output is swapped for an autoflushing buffer so the line can be captured. The
        // finally block restores it even if touch throws.
        System.setOut(new PrintStream(captured, true));
        try {
            Probe.touch(Probe.ItemNames.DB);
        } finally {
            System.setOut(out);
        }
        // Checked after restoring, so a failing assertion prints to the real console.
        assertTrue(captured.toString().contains("kingscript probe touch: db"));
    }
}
