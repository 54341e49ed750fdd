/*
 * Tests that PropertiesUtil reads constants from a properties resource on the test classpath and
 * reads app names from a bundle keyed by app id.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class PropertiesUtilTest {

    @Test
    void constantFromCallersClasspath() {
        // Depends on a test resource that sets page.size to 20. An absent key gives null.
        assertEquals("20", PropertiesUtil.getConstant("page.size"));
        assertNull(PropertiesUtil.getConstant("missing"));
    }

    @Test
    void appIdNameFromAppidBundle() {
        assertEquals("General Ledger", PropertiesUtil.getAppIdName("gl"));
        // An unknown app id falls back to the text AppIdName, and a null id gives an empty string.
        assertEquals("AppIdName", PropertiesUtil.getAppIdName("nosuchapp"));
        assertEquals("", PropertiesUtil.getAppIdName(null));
    }
}
