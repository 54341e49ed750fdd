/*
 * Logs an error message with its throwable through SLF4J, using a logger named after the given
 * class.
 */
package kd.bos.util;

import org.slf4j.LoggerFactory;

/**
 * 日志输出工具，按调用类取日志对象
 */
public class SafeLogUtils {

    public static void error(Class<?> cls, String msg, Throwable e) {
        LoggerFactory.getLogger(cls).error(msg, e);
    }
}
