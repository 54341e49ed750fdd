/*
 * AppCloudMapping provider for the tests. It returns a fixed map from account to cloud to apps
 * after a short pause, and counts down a latch so that a test knows loading has begun.
 */
package kd.bos.instance;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import com.google.common.collect.HashMultimap;

/**
 * AppCloudMapping provider of the tests, registered in META-INF/services.
 */
public class TestAppCloudMapping implements AppCloudMapping {

    /**
     * Static, with a count of one: only the first load releases waiters, and later countDown calls
     * have no effect.
     */
    static final CountDownLatch LOADING = new CountDownLatch(1);

    @Override
    public Map<String, HashMultimap<String, String>> getAppidsInClouds() {
        // takes a while, as a provider that asks a server does
        LOADING.countDown();
        try {
            // The half-second pause keeps a concurrent caller overlapping the load.
            Thread.sleep(500);
        } catch (InterruptedException e) {
            // Restores the interrupt flag and still returns the full mapping.
            Thread.currentThread().interrupt();
        }
        HashMultimap<String, String> acct1 = HashMultimap.create();
        acct1.put("fi", "gl");
        // HashMultimap lets one cloud key hold several apps, so fi holds both gl and ap for acct1.
        acct1.put("fi", "ap");
        acct1.put("hr", "hrpi");
        HashMultimap<String, String> acct2 = HashMultimap.create();
        acct2.put("fi", "gl");
        // acct2 differs from acct1 only on ap, which the lookups without an account rely on.
        acct2.put("scm", "ap");
        Map<String, HashMultimap<String, String>> m = new HashMap<>();
        m.put("acct1", acct1);
        m.put("acct2", acct2);
        return m;
    }
}
