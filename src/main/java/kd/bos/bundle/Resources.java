/*
 * Looks up localized text through java.util.ResourceBundle, using the system type as the bundle
 * base name. Whenever anything is missing, it returns a default supplied by the caller instead of
 * throwing.
 */
package kd.bos.bundle;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 多语资源：按系统类型取classpath上同名的资源包（默认语言），按资源ID取文本
 */
public class Resources {

    /**
     * 取资源文本，系统类型、资源ID、资源包或资源项缺失时返回description
     */
    public static String get(String systemType, String resourceID, String description) {
        // Checked first because getBundle and getString throw NullPointerException on null, and
        // the catch below does not handle that.
        if (systemType == null || resourceID == null) {
            return description;
        }
        try {
            // The bundle is chosen for the default locale. A missing bundle and a missing key both
            // throw MissingResourceException, so both end in the catch.
            return ResourceBundle.getBundle(systemType).getString(resourceID);
        } catch (MissingResourceException e) {
            return description;
        }
    }

    /**
     * 取资源文本，缺失时返回资源ID
     */
    public static String getString(String systemType, String resourceID) {
        return get(systemType, resourceID, resourceID);
    }
}
