/*
 * Callback that ConfigurationUtil.setProperty calls with the changed key and its new value, which
 * is null on removal.
 */
package kd.bos.util;

/**
 * 配置变化监听
 */
public interface ConfigurationChangeListener {

    void onChange(Object key, Object newValue);
}
