/*
 * Reaches a monitoring service's instance lookups through reflection, resolving the class and its
 * two static methods once at class load. If that lookup fails, the error is only logged and the
 * method fields stay null, so either call then throws NullPointerException.
 */
package kd.bos.instance;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import kd.bos.util.SafeLogUtils;

/**
 * 通过反射调用监控服务查询实例存活信息。
 */
public class LivingLookout {
    private static Method getInstanceHostIpPortMethod = null;
    private static Method isInstanceAliveMethod = null;
    private static Class<?> livingUtilsClazz = null;

    static {
        try {
            livingUtilsClazz = Class.forName("kd.bos.monitor.service.LivingServiceUtils");
            getInstanceHostIpPortMethod = livingUtilsClazz.getMethod("getInstanceHostIpPort", String.class);
            isInstanceAliveMethod = livingUtilsClazz.getMethod("isInstanceAlive", String.class);
        }  catch (Exception | Error e) {
            SafeLogUtils.error(LivingLookout.class, "cinit EndPointInvokeUtil error", e);
        }
    }

    public static Object getRpcIpPort(String instanceId) throws InvocationTargetException, IllegalAccessException {
        // The looked-up methods are static, so the target passed to invoke is ignored.
        return getInstanceHostIpPortMethod.invoke(livingUtilsClazz, instanceId);
    }

    public static boolean isInstanceAlive(String instanceId) throws InvocationTargetException, IllegalAccessException {
        return (Boolean)isInstanceAliveMethod.invoke(livingUtilsClazz, instanceId);
    }
}
