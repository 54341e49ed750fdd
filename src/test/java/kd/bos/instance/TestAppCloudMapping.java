package kd.bos.instance;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.HashMultimap;

/**
 * AppCloudMapping provider of the tests, registered in META-INF/services.
 */
public class TestAppCloudMapping implements AppCloudMapping {

    @Override
    public Map<String, HashMultimap<String, String>> getAppidsInClouds() {
        HashMultimap<String, String> acct1 = HashMultimap.create();
        acct1.put("fi", "gl");
        acct1.put("fi", "ap");
        acct1.put("hr", "hrpi");
        HashMultimap<String, String> acct2 = HashMultimap.create();
        acct2.put("fi", "gl");
        acct2.put("scm", "ap");
        Map<String, HashMultimap<String, String>> m = new HashMap<>();
        m.put("acct1", acct1);
        m.put("acct2", acct2);
        return m;
    }
}
