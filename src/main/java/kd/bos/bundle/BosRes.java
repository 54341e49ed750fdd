/*
 * Passes all three arguments through to Resources.get unchanged.
 */
package kd.bos.bundle;

/**
 * 平台多语资源
 */
public class BosRes {

    public static String get(String systemType, String resourceID, String description) {
        return Resources.get(systemType, resourceID, description);
    }
}
