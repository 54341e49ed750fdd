/*
 * Forwards named call-tracking items, such as the ItemNames constants, to a monitoring probe found
 * by reflection, but only when the system property kingscript.enable is true. The static block
 * binds the touch hook once, at class load. If the property is off or the lookup fails, the hook
 * stays null and touch does nothing.
 */
package kd.bos.api;

import java.lang.reflect.Method;

import kd.bos.util.DisCardUtil;

/**
 * 调用跟踪执行记录。<br>
 *
 */
public final class Probe {

    private static CallTouch touch;

    static {
        if(Boolean.getBoolean("kingscript.enable")) {
            try {
                Class<?> cls = Class.forName("kd.sdk.kingscript.monitor.cost.probe.Probe");
                Method method = cls.getMethod("touch", String.class);
                // Checked throwables are rethrown inside a RuntimeException, as are Errors,
                // including the InvocationTargetException that wraps whatever the target throws.
                touch = (item) -> {
                    try {
                        method.invoke(null, item);
                    } catch (Throwable e) {
                        if(e instanceof RuntimeException) {
                            throw (RuntimeException)e;
                        } else {
                            throw new RuntimeException(e);
                        }
                    }
                };
            } catch (Exception e) {
                DisCardUtil.discard();
            }
        }
    }

    public static void touch (String item) {
        // The hook is null when tracking is off, so callers pay only this check.
        if(null != touch) {
            touch.call(item);
        }
    }

    /**
     * 可执行中多个分析的条目名称<br>
     *
     */
    public interface ItemNames {

        /**
         * 数据库访问
         */
        String DB = "db";

        /**
         * redis 访问
         */
        String REDIS = "redis";

        /**
         * 分布式锁
         */
        String DLOCK = "dlock";

        /**
         * http访问
         */
        String HTTP = "http";

        /**
         * 服务间RPC调用
         */
        String RPC = "rpc";

        String THREAD_POOL = "threadpool";

    }

    private interface CallTouch {
        void call (String item);
    }

}
