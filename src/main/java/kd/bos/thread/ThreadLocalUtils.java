/*
 * Empties both ThreadLocal maps of the calling thread by writing null into the private Thread
 * fields through reflection. The fields are resolved once in the static initializer. If that
 * fails, the error is logged and clearCurrentThreadLocals does nothing.
 */
package kd.bos.thread;

import java.lang.reflect.Field;

import kd.bos.util.SafeLogUtils;

/**
 * 清空当前线程的ThreadLocal。JDK 9及以上需要JVM参数 --add-opens java.base/java.lang=ALL-UNNAMED
 */
public class ThreadLocalUtils {

    /**
     * These stay null when resolving or opening a field fails in the static block. That includes
     * the case where only the first field got assigned, and clearCurrentThreadLocals tests both
     * fields for it.
     */
    private static Field threadLocalsField;
    private static Field inheritableThreadLocalsField;

    static {
        try {
            threadLocalsField = Thread.class.getDeclaredField("threadLocals");
            threadLocalsField.setAccessible(true);
            inheritableThreadLocalsField = Thread.class.getDeclaredField("inheritableThreadLocals");
            inheritableThreadLocalsField.setAccessible(true);
        } catch (Exception e) {
            SafeLogUtils.error(ThreadLocalUtils.class, "cinit ThreadLocalUtils error", e);
        }
    }

    /**
     * 清空当前线程的threadLocals与inheritableThreadLocals
     */
    public static void clearCurrentThreadLocals() {
        if (threadLocalsField == null || inheritableThreadLocalsField == null) {
            return;
        }
        try {
            Thread thread = Thread.currentThread();
            // Nulling the field drops every ThreadLocal value of this thread at once, without
            // calling remove on any of them. A later get on any ThreadLocal finds no map and runs
            // its initial value again.
            threadLocalsField.set(thread, null);
            inheritableThreadLocalsField.set(thread, null);
        } catch (IllegalAccessException e) {
            SafeLogUtils.error(ThreadLocalUtils.class, "clearCurrentThreadLocals error", e);
        }
    }
}
