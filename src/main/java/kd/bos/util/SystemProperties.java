/*
 * Resolves a setting from JVM system properties first and from environment variables second.
 * Returns null when neither has it.
 */
package kd.bos.util;

/**
 * 系统属性读取
 */
public class SystemProperties {

    /**
     * 读取系统属性，未设置时读取同名环境变量
     */
    public static String getWithEnv(String key) {
        String value = System.getProperty(key);
        return value != null ? value : System.getenv(key);
    }
}
