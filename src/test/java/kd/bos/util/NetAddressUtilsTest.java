/*
 * Tests local address lookup, client address resolution behind proxies, and the search for a free
 * port. Requests come from TestRequests and answer only header, server name, context path and
 * remote address calls.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.Test;

class NetAddressUtilsTest {

    @Test
    void localAddress() {
        assertFalse(NetAddressUtils.isPreferIPv6());
        String ip = NetAddressUtils.getLocalIpAddress();
        assertNotNull(ip);
        assertNotNull(NetAddressUtils.getLocalHostName());
        assertEquals("0.0.0.0", NetAddressUtils.getBindedHostIP());
    }

    @Test
    void remoteHostBehindProxies() {
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Forwarded-For", "unknown");
        headers.put("Proxy-Client-IP", "10.1.1.1");
        // An X-Forwarded-For value of unknown is skipped in favour of Proxy-Client-IP.
        assertEquals("10.1.1.1", NetAddressUtils.getRemoteHost(TestRequests.create(headers, null, null, "10.9.9.9")));
        headers.put("X-Forwarded-For", "10.2.2.2");
        // A real X-Forwarded-For value wins over Proxy-Client-IP.
        assertEquals("10.2.2.2", NetAddressUtils.getRemoteHost(TestRequests.create(headers, null, null, "10.9.9.9")));
        // Without proxy headers, the request's remote address is used.
        assertEquals("10.9.9.9", NetAddressUtils.getRemoteHost(TestRequests.create(Collections.emptyMap(), null, null, "10.9.9.9")));
        // With nothing available at all, the result is the literal string unknown rather than
        // null.
        assertEquals("unknown", NetAddressUtils.getRemoteHost(TestRequests.create(Collections.emptyMap(), null, null, null)));
    }

    @Test
    void freePort() throws Exception {
        // Binding to port 0 lets the system pick a free port, which stays occupied while this
        // socket is open.
        try (ServerSocket used = new ServerSocket(0, 50, InetAddress.getLocalHost())) {
            assertFalse(NetAddressUtils.isAvailable(used.getLocalPort()));
            // Starting from the occupied port, getAvailablePort returns a higher port that
            // isAvailable accepts.
            int port = NetAddressUtils.getAvailablePort(used.getLocalPort());
            assertTrue(port > used.getLocalPort());
            assertTrue(NetAddressUtils.isAvailable(port));
        }
    }
}
