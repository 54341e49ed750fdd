/*
 * Tests that tenant-scoped settings are read from system properties prefixed with the current
 * tenantId and an underscore.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import org.junit.jupiter.api.Test;

class TenantConfigurationUtilsTest {

    @Test
    void propertyOfCurrentTenant() {
        System.setProperty("tenantId", "t1");
        System.setProperty("t1_mail.host", "mail.t1");
        System.setProperty("t2_mail.host", "mail.t2");
        // With tenantId t1, mail.host reads t1_mail.host, and the t2 value is ignored.
        assertEquals("mail.t1", TenantConfigurationUtils.getProperty("mail.host"));
        // A missing key gives the supplied default, or null when no default is given.
        assertEquals("fallback", TenantConfigurationUtils.getProperty("mail.port", "fallback"));
        assertNull(TenantConfigurationUtils.getProperty("mail.port"));
    }
}
