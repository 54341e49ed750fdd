/*
 * Checks that loadKDString reads the key from the bundle named by the system type. It returns the
 * description when no key is given, when the key is absent, or when the bundle is absent.
 */
package kd.bos.bundle.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class MultiLangEnumBridgeTest {

    @Test
    void loadKDStringReadsBundleOfSystemType() {
        // Depends on a bos-util bundle on the test classpath that maps DiskCacheUtils_2 to this
        // text. It is the same suffix that DiskCacheUtilsTest expects after the property name.
        assertEquals(" is not set", new MultiLangEnumBridge("desc", "DiskCacheUtils_2", "bos-util").loadKDString());
    }

    @Test
    void loadKDStringFallsBackToDescription() {
        assertEquals("plain", new MultiLangEnumBridge("plain").loadKDString());
        assertEquals("desc", new MultiLangEnumBridge("desc", "noSuchKey", "bos-util").loadKDString());
        assertEquals("desc", new MultiLangEnumBridge("desc", "DiskCacheUtils_2", "noSuchBundle").loadKDString());
    }
}
