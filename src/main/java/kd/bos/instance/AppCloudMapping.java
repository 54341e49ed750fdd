package kd.bos.instance;

import com.google.common.collect.HashMultimap;

import java.util.Map;

/**
 * 应用与云的归属关系，由调用方通过META-INF/services提供实现
 */
public interface AppCloudMapping {

    /**
     * @return 账号ID -> (云 -> 应用ID集合)
     */
    Map<String, HashMultimap<String, String>> getAppidsInClouds();
}
