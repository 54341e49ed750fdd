/*
 * Tests how Cluster parses and caches the registered app ids, and how it looks up an app's cloud
 * from AppCloudMapping providers. The second test needs TestAppCloudMapping as the registered
 * provider. It also needs exclusion changes made through ConfigurationUtil.setProperty to reach
 * Cluster.
 */
package kd.bos.instance;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.TimeUnit;

import kd.bos.util.ConfigurationUtil;

import org.junit.jupiter.api.Test;

class ClusterTest {

    @Test
    void registeredAppIdsAreParsedOnceThenCached() {
        // The comma-separated list becomes a set, so the order of the ids does not matter.
        System.setProperty("registedAppIds", "gl,ap,hrpi");
        Cluster.RegiestAppids first = Cluster.getClusterRegiestAppIds();
        assertEquals(new HashSet<>(Arrays.asList("gl", "ap", "hrpi")), first.getAppids());
        // The first call parses the property and reports that it did not come from the cache. An
        // identical call right after is served from the cache.
        assertFalse(first.isFromcache());
        assertTrue(Cluster.getClusterRegiestAppIds().isFromcache());
    }

    @Test
    void cloudByAppFromProviderAndExclusionChange() throws Exception {
        // a caller that comes while the first one is still loading the providers waits for it
        Thread first = new Thread(() -> Cluster.getCloudByApp("gl", "acct1"));
        first.start();
        // Waits until the provider has begun loading, so the next lookup arrives while the first
        // thread is still inside the provider's pause.
        assertTrue(TestAppCloudMapping.LOADING.await(10, TimeUnit.SECONDS));
        // This call must wait for the load already in progress. acct1 puts hrpi under hr.
        assertEquals("hr", Cluster.getCloudByApp("hrpi", "acct1"));
        first.join();
        // acct2 puts ap under scm, not fi.
        assertEquals("scm", Cluster.getCloudByApp("ap", "acct2"));
        // no account: the mapping common to all accounts
        assertEquals("fi", Cluster.getCloudByApp("gl", null));
        // ap is fi in acct1 but scm in acct2, so it has no shared cloud and gives null.
        assertNull(Cluster.getCloudByApp("ap", null));
        // An account with no entry of its own also falls back to the shared mapping.
        assertEquals("fi", Cluster.getCloudByApp("gl", "unknownAccount"));
        // hrpi appears only in acct1 yet is present here, so getCloudAppidMapping is not limited
        // to the apps that all accounts share.
        assertEquals("hr", Cluster.getCloudAppidMapping().get("hrpi"));

        // The value is a semicolon-separated list. Going through ConfigurationUtil notifies
        // listeners, and afterwards excluded apps resolve to null while the others are unaffected.
        ConfigurationUtil.setProperty("appIds.excludeFromCloudNode", "hrpi;other");
        try {
            assertNull(Cluster.getCloudByApp("hrpi", "acct1"));
            assertEquals("fi", Cluster.getCloudByApp("gl", "acct1"));
        } finally {
            // Null clears the property, and the next assertion shows hrpi resolving again.
            ConfigurationUtil.setProperty("appIds.excludeFromCloudNode", null);
        }
        assertEquals("hr", Cluster.getCloudByApp("hrpi", "acct1"));
    }
}
