/*
 * Renders an exception's stack trace as a string by printing it into an in-memory writer;
 * parseException has an empty body.
 */
package kd.bos.util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;

import kd.sdk.annotation.SdkPublic;

@SdkPublic
public class ExceptionUtils {
    public static void parseException(Throwable e) {
    }

    public static String getExceptionStackTraceMessage(Exception ex) {
        try {
            StringWriter sw = null;
            PrintWriter pw = null;
            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                ex.printStackTrace(pw);
                // The PrintWriter is flushed so all buffered trace text reaches the StringWriter
                // before it is read.
                pw.flush();
                return sw.toString();
            } finally {
                if (pw != null) {
                    pw.close();
                }
                if (sw != null) {
                    // StringWriter.close has no effect but declares IOException, which is why the
                    // outer catch wraps it in a RuntimeException.
                    sw.close();
                }
            }
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }
}
