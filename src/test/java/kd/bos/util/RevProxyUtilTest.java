/*
 * Tests how RevProxyUtil resolves the tenant code of a request under each resolution type, and how
 * it builds the external URL context path. Settings come from system properties named by
 * RevProxyUtil constants. Each test sets what it needs, and AfterEach clears all three so that no
 * setting leaks into the next test.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kd.bos.tenant.enums.TenantConfigTypeEnum;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class RevProxyUtilTest {

    /**
     * One request shared by the tests: tenant alias header acme, server name
     * shop.acme.example.com, context path /ctx, and no remote address.
     */
    private final HttpServletRequest request = TestRequests.create(
            Collections.singletonMap(RevProxyUtil.VAR_TENANTALIAS, "acme"), "shop.acme.example.com", "/ctx", null);

    @AfterEach
    void clear() {
        System.clearProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY);
        System.clearProperty(RevProxyUtil.DOMAINTENANTCODE);
        System.clearProperty(RevProxyUtil.DOMAINURL);
    }

    private String tenantBy(String type) {
        // Sets the resolution type and then resolves the tenant code of the shared request.
        System.setProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY, type);
        return RevProxyUtil.getTenantCode(request);
    }

    @Test
    void tenantOfRequestByConfiguredType() {
        System.setProperty(RevProxyUtil.DOMAINTENANTCODE, "configured");
        // config returns the value of the DOMAINTENANTCODE property and ignores the request.
        assertEquals("configured", tenantBy("config"));
        // header returns the tenant alias header.
        assertEquals("acme", tenantBy("header"));
        // context returns the context path as given, leading slash included.
        assertEquals("/ctx", tenantBy("context"));
        // From the server name shop.acme.example.com, subdomain yields acme and domain yields
        // example.
        assertEquals("acme", tenantBy("subdomain"));
        assertEquals("example", tenantBy("domain"));
        // getTenantId of the same request gives example here, with the type still set to domain.
        assertEquals("example", RevProxyUtil.getTenantId(request));
    }

    @Test
    void unknownOrMissingTypeMeansConfig() {
        // A null name maps to config.
        assertEquals(TenantConfigTypeEnum.config, TenantConfigTypeEnum.getTenantConfigTypeByString(null));
        System.setProperty(RevProxyUtil.DOMAINTENANTCODE, "configured");
        // With no type property set at all, resolution behaves as config.
        assertEquals("configured", RevProxyUtil.getTenantCode(request));
        // An unrecognized name also means config.
        assertEquals("configured", tenantBy("bogus"));
    }

    @Test
    void urlContextPath() {
        System.setProperty(RevProxyUtil.TENANT_CODE_TYPE_KEY, "header");
        // DOMAINURL is a template whose {tenantCode} placeholder takes the resolved tenant code,
        // and a trailing slash is added.
        System.setProperty(RevProxyUtil.DOMAINURL, "https://{tenantCode}.example.com/ierp");
        assertEquals("https://acme.example.com/ierp/", RevProxyUtil.getURLContextPath(request));
        // Without the header the code is empty, so the placeholder is replaced by nothing.
        assertEquals("https://.example.com/ierp/", RevProxyUtil.getURLContextPath(TestRequests.create(Collections.emptyMap(), null, null, null)));
        Map<String, String> headers = new HashMap<>();
        headers.put(RevProxyUtil.VAR_TENANTALIAS, "acme");
        headers.put("clientDomain", "https://client.example.com/");
        // A clientDomain header wins over the template and is returned as it is.
        assertEquals("https://client.example.com/", RevProxyUtil.getURLContextPath(TestRequests.create(headers, null, null, null)));
        // addSlash trims and then appends one slash; removeSlash trims and then drops the trailing
        // slash.
        assertEquals("a/", RevProxyUtil.addSlash(" a "));
        assertEquals("a", RevProxyUtil.removeSlash("a/ "));
        // Gives ? for a URL without a query, & when a query is present, and an empty string for
        // null.
        assertEquals("?", RevProxyUtil.getHttpParamCollectFlag("http://h/p"));
        assertEquals("&", RevProxyUtil.getHttpParamCollectFlag("http://h/p?x=1"));
        assertEquals("", RevProxyUtil.getHttpParamCollectFlag(null));
    }
}
