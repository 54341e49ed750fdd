/*
 * Answers which cloud an application belongs to, per account, and which applications this node
 * registers. getCloudByApp first drops applications listed in appIds.excludeFromCloudNode. It then
 * uses either the mapping common to all accounts or the per-account mapping that
 * getAppCloudMapping loads once from every AppCloudMapping service provider. loadAppCloudMapping
 * merges the providers' cloud-to-app multimaps per account and keeps the app-to-cloud pairs shared
 * by all accounts. getClusterRegiestAppIds separately parses the registedAppIds system property
 * and caches each parsed set under its raw string.
 */
package kd.bos.instance;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Maps;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

import kd.bos.util.ConfigurationChangeListener;
import kd.bos.util.ConfigurationUtil;
import kd.bos.util.PropertiesUtil;
import kd.bos.util.SystemProperties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Cluster {

    private static Logger LOG = LoggerFactory.getLogger(PropertiesUtil.class);

    /**
     * Keyed by the raw registedAppIds string, so the same string is split only once while it stays
     * cached.
     */
    private static Map<String, Set<String>> clusterAppIds = new ConcurrentHashMap<>(1);
    /**
     * 各个账号下的归属应用列表
     */
    private static Map<String, HashMultimap<String, String>> appCloudMapping = new HashMap<>(2);
    /**
     * 多账号方式，所有账号下的相同关系。
     */
    private static Map<String, String> mapingCommonInAllAccount = new HashMap<>(1);

    /**
     * Set by the first getAppCloudMapping call and never reset, so the load runs once even if it
     * returned nothing.
     */
    private static AtomicBoolean appCloudMappingInited = new AtomicBoolean(false);

    /**
     * Replaced by a new set on each configuration change, never modified in place.
     */
    private static Set<String> cloudDeployAloneAppSet = new HashSet<>(1);

    /**
     * 读取不随云节点部署的应用集合，并在配置变化时重新读取
     */
    static {
        // If reading fails, the empty set stays and no application is excluded; the change
        // listener is still registered.
        try {
            cloudDeployAloneAppSet = initDeployCloudAppSet();
        } catch (Exception ignored) {

        }
        ConfigurationUtil.observeChange("appIds.excludeFromCloudNode", new ConfigurationChangeListener() {
            @Override
            public void onChange(Object key, Object newValue) {
                cloudDeployAloneAppSet = initDeployCloudAppSet();
            }
        });
    }

    /**
     * 单独部署、不随云节点部署的应用集合。
     *
     * @return 应用集合
     */
    private static Set<String> initDeployCloudAppSet() {
        String appidsDeployAloneFromCloud = SystemProperties.getWithEnv("appIds.excludeFromCloudNode");
        //配置格式：app1,app2 或 app1;app2
        Set<String> cloudDeployAppSet = new HashSet<>(1);//单独部署的应用集合
        //从配置读取
        if (appidsDeployAloneFromCloud != null) {
            // Commas and semicolons both split, so "a,b;c" gives {a, b, c}. Entries are not
            // trimmed: "a, b" gives "a" and " b".
            String[] appidsDeployAlone = appidsDeployAloneFromCloud.split(",|;");
            for (String appid : appidsDeployAlone) {
                cloudDeployAppSet.add(appid);
            }
        }
        return cloudDeployAppSet;
    }

    /**
     * 当前节点配置的应用集合。
     * 此处采用cache解析相同字符串。
     *
     * @return 应用集合及是否来自cache
     */
    public static RegiestAppids getClusterRegiestAppIds() {
        // When the property is absent, the result holds an empty set and fromcache false.
        String strAppIds = System.getProperty("registedAppIds");
        RegiestAppids regAppids = new RegiestAppids();
        if (strAppIds != null) {
            Set<String> appIds = clusterAppIds.get(strAppIds);
            if (appIds == null) {
                String[] arrayAppids = strAppIds.split(",");
                appIds = new HashSet<>(arrayAppids.length);
                for (String id : arrayAppids) {
                    appIds.add(id);
                }
                // Once more than 10 strings are cached, the whole cache is dropped before the new
                // one is added, so it never holds more than 11 entries.
                if (clusterAppIds.size() > 10) {
                    clusterAppIds.clear();//缓存条目超过10个时直接抛弃cache内容。
                }
                // Concurrent callers with the same new string may both parse it; the later put
                // replaces the earlier set.
                clusterAppIds.put(strAppIds, appIds);
                regAppids.fromcache = false;
            } else {
                regAppids.fromcache = true;
            }
            // Wrapped read-only because the same set is handed through the cache to later callers.
            regAppids.appids = Collections.unmodifiableSet(appIds);
        }
        return regAppids;
    }

    public static class RegiestAppids {

        private boolean fromcache = false;
        private Set<String> appids = Collections.emptySet();

        /**
         * 是否来自cache。
         *
         * @return true 表示来自cache
         */
        public boolean isFromcache() {
            return fromcache;
        }

        public Set<String> getAppids() {
            return appids;
        }
    }

    protected static synchronized Map<String, HashMultimap<String, String>> getAppCloudMapping() {
        // Only the first caller loads; a caller that comes meanwhile waits for that load. Each
        // account's mapping is also published as a system property named
        // "cloud--appCloudMapping-" plus the account.
        if (appCloudMappingInited.compareAndSet(false, true)) {
            appCloudMapping = loadAppCloudMapping();
            appCloudMapping.forEach((account, m) -> {
                System.setProperty("cloud--appCloudMapping-" + account, m.toString());
            });
        }
        return appCloudMapping;
    }

    /**
     * Flattens every account into one app-to-cloud map. When an app appears under several clouds
     * or accounts, the pair visited last wins.
     */
    public static Map<String, String> getCloudAppidMapping() {
        Map<String, HashMultimap<String, String>> m = getAppCloudMapping();
        Map<String, String> ret = new HashMap<>(2);
        m.forEach((k, v) -> {
            v.forEach((cloud, appid) -> {
                ret.put(appid, cloud);
            });
        });
        return ret;
    }

    /**
     * Returns null for a null app, an excluded app, or an app that no mapping holds.
     */
    public static String getCloudByApp(String appid, String accountId) {
        if (appid == null) {
            return null;
        }
        if (cloudDeployAloneAppSet.contains(appid)) {
            return null;
        }

        // The common mapping is filled only by the first load. Before that load it is empty, so
        // this call falls through and triggers or waits for the load.
        if (accountId == null && !mapingCommonInAllAccount.isEmpty()) {//accountID为null且存在交集时，直接以交集作为应用云归属集合
            return mapingCommonInAllAccount.get(appid);
        }
        Map<String, HashMultimap<String, String>> mapping = getAppCloudMapping();
        // An account with no entry falls back to the pairs common to all accounts.
        HashMultimap<String, String> hmmap = mapping.get(accountId);
        if (hmmap == null) {
            return mapingCommonInAllAccount == null ? null : mapingCommonInAllAccount.get(appid);//当前账号不存在时，到所有账号的交集中查找
        }
        // Entries are cloud-to-app pairs, so the scan is linear in the account's size. If several
        // clouds hold the app, multimap iteration order decides which cloud is returned.
        for (Map.Entry<String, String> entry : hmmap.entries()) {
            if (appid.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    /**
     * Each provider on the class path is called in turn. Multimaps for the same account from
     * different providers are merged.
     */
    private static Map<String, HashMultimap<String, String>> loadAppCloudMapping() {
        ServiceLoader<AppCloudMapping> loaders = ServiceLoader.load(AppCloudMapping.class);
        Map<String, HashMultimap<String, String>> mapingMap = new HashMap<>(2);
        Map<String, String> mapingcommon = null;
        for (AppCloudMapping loader : loaders) {
            Map<String, HashMultimap<String, String>> m = null;
            try {
                m = loader.getAppidsInClouds();
                // An empty or null result is treated like an exception: it is logged, the thread
                // sleeps 30 seconds, and the process exits with -1.
                if (m == null || m.isEmpty()) {
                    throw new Exception(loader.getClass().getName() + " getAppIdsInClouds is empty");
                }
            } catch (Exception | Error e) {
                LOG.error("Appstore loadAppCloudMapping exception,Execute System.exit(-1), Starting to exit the service)", e);
                e.printStackTrace();
                try {
                    Thread.sleep(30000);//等待30秒后再退出
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }
                System.exit(-1);//退出进程
            }
            if (m != null) {
                for (Map.Entry<String, HashMultimap<String, String>> entryM : m.entrySet()) {
                    String k = entryM.getKey();
                    HashMultimap<String, String> v = entryM.getValue();
                    HashMultimap<String, String> hmmap = mapingMap.computeIfAbsent(k, key -> HashMultimap.create());
                    hmmap.putAll(v);

                    //结成交集
                    Map<String, String> accountMapping = new HashMap<>(2);
                    for (Map.Entry<String, String> entry : v.entries()) {
                        String cloud = entry.getKey();
                        String appid = entry.getValue();
                        accountMapping.put(appid, cloud);
                    }
                    if (mapingcommon == null) {
                        mapingcommon = accountMapping;
                    } else {
                        // Keeps only pairs that are equal in both maps, so {a=c1, b=c2} and {a=c1,
                        // b=c3} leave {a=c1}. Each account from each provider narrows the result
                        // in turn.
                        mapingcommon = Maps.difference(mapingcommon, accountMapping).entriesInCommon();
                    }
                }
            }
        }
        // The common map is null only when no provider yields any account; in that case the
        // earlier common map is kept.
        if (mapingcommon != null) {
            mapingCommonInAllAccount = mapingcommon;//保存所有账号映射关系的交集
        }
        return mapingMap;
    }

}
