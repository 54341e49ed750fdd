/*
 * Routes configuration changes through JVM system properties and notifies the listeners registered
 * for that key. setProperty writes or clears the property first and then calls the listeners
 * synchronously on the caller's thread. A listener reading System.getProperty therefore already
 * sees the new value.
 */
package kd.bos.util;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 配置变化的登记与通知
 */
public class ConfigurationUtil {

    /**
     * A concurrent map of copy-on-write lists lets registration run while setProperty iterates.
     * Registering the same listener twice keeps both entries, so it is notified twice.
     */
    private static final Map<String, List<ConfigurationChangeListener>> listeners = new ConcurrentHashMap<>();

    /**
     * 登记key的变化监听
     */
    public static void observeChange(String key, ConfigurationChangeListener listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /**
     * 配置变化的入口：写入系统属性（value为null时移除），再通知该key的监听
     */
    public static void setProperty(String key, String value) {
        if (value == null) {
            // A null value removes the property, and the listeners then receive null as newValue.
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
        List<ConfigurationChangeListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            for (ConfigurationChangeListener listener : keyListeners) {
                listener.onChange(key, value);
            }
        }
    }
}
