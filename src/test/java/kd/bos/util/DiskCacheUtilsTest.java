/*
 * Exercises DiskCacheUtils in a temporary directory named by the diskcache.path system property.
 * It covers writing, reading, overwriting and removing entries, removal by key prefix, sweeping by
 * timeout on a background thread, and path checks. The BeforeAll step runs before any other
 * DiskCacheUtils call in this class, so an already expired entry exists for the cleaner's first
 * sweep. The tests share the directory and the property, and the one test that changes the
 * property restores it in finally.
 */
package kd.bos.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.apache.commons.io.IOUtils;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class DiskCacheUtilsTest {

    /**
     * Shared by all tests; one test also checks for files beside it and builds a climbing path
     * from it.
     */
    private static Path dir;

    @BeforeAll
    static void expireOneKeyBeforeFirstSweep() throws Exception {
        dir = Files.createTempDirectory("diskcache");
        // Set before any DiskCacheUtils call. The property is read on each use, as the path test
        // shows by changing it later.
        System.setProperty("diskcache.path", dir.toString());
        put("expired", "old");
        // A timeout of 0 makes the entry expired at once, so the sweep test can wait for it to
        // disappear.
        DiskCacheUtils.setTimeout("expired", 0);
    }

    private static void put(String key, String value) {
        // Caches the UTF-8 bytes of the string under the key.
        DiskCacheUtils.cacheData(key, new ByteArrayInputStream(value.getBytes(StandardCharsets.UTF_8)));
    }

    private static String read(String key) throws Exception {
        try (InputStream in = DiskCacheUtils.getData(key)) {
            // getData gives null for an absent key, and this helper then returns null instead of
            // failing.
            return in == null ? null : IOUtils.toString(in, StandardCharsets.UTF_8);
        }
    }

    @Test
    void cacheReadAndRemove() throws Exception {
        put("k1", "value one");
        assertTrue(DiskCacheUtils.exists("k1"));
        assertEquals("value one", read("k1"));
        // Writing through cacheOutputStream replaces the existing content. The stream is closed
        // before the value is read back.
        try (OutputStream out = DiskCacheUtils.cacheOutputStream("k1")) {
            out.write("value two".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals("value two", read("k1"));
        // remove returns true when it deleted an entry. Afterwards exists is false and getData is
        // null.
        assertTrue(DiskCacheUtils.remove("k1"));
        assertFalse(DiskCacheUtils.exists("k1"));
        assertNull(read("k1"));
    }

    @Test
    void removeSamePrefixKeysOnlyFindsKeysWithTimeout() {
        put("user.1", "a");
        // Prefix removal only finds keys that have a timeout. user.3 has none, so it survives, and
        // other has a timeout but does not match the prefix.
        DiskCacheUtils.setTimeout("user.1", 600);
        put("user.2", "b");
        DiskCacheUtils.setTimeout("user.2", 600);
        put("user.3", "c");
        put("other", "d");
        DiskCacheUtils.setTimeout("other", 600);
        // Returns true here, with two matching keys removed.
        assertTrue(DiskCacheUtils.removeSamePrefixKeys("user."));
        assertFalse(DiskCacheUtils.exists("user.1"));
        assertFalse(DiskCacheUtils.exists("user.2"));
        assertTrue(DiskCacheUtils.exists("user.3"));
        assertTrue(DiskCacheUtils.exists("other"));
    }

    @Test
    void sweepRemovesExpiredKeysOnCleanerDaemon() throws Exception {
        // Polls up to 100 times at 100 ms, roughly ten seconds, for the cleaner to delete the
        // expired entry.
        for (int i = 0; i < 100 && DiskCacheUtils.exists("expired"); i++) {
            Thread.sleep(100);
        }
        assertFalse(DiskCacheUtils.exists("expired"));
        // Finds the cleaner thread by name; get fails the test if no thread has that name.
        Thread cleaner = Thread.getAllStackTraces().keySet().stream()
                .filter(t -> "DiskCache-cleaner".equals(t.getName())).findFirst().get();
        // A daemon cleaner does not keep the JVM from exiting.
        assertTrue(cleaner.isDaemon());
    }

    @Test
    void unsetOrClimbingPathIsRefused() {
        try {
            // A key that climbs upwards is refused before anything is written. The assertion after
            // it checks that no data file appeared beside the cache directory.
            assertThrows(IllegalArgumentException.class, () -> put("../../escaped", "x"));
            assertFalse(Files.exists(dir.resolveSibling("escaped.diskCache.data")));
            System.clearProperty("diskcache.path");
            // With the property unset, even exists throws, with exactly this message.
            RuntimeException e = assertThrows(RuntimeException.class, () -> DiskCacheUtils.exists("k"));
            assertEquals("diskcache.path is not set", e.getMessage());
            // A cache path that contains a ".." segment is refused too, here by setTimeout.
            System.setProperty("diskcache.path", dir.resolve("../escape").toString());
            assertThrows(IllegalArgumentException.class, () -> DiskCacheUtils.setTimeout("k", 1));
        } finally {
            // Restores the shared directory whichever assertion failed, so later tests keep
            // working.
            System.setProperty("diskcache.path", dir.toString());
        }
    }
}
