package kd.bos.monitor.service;

/**
 * Stand-in for the cluster monitor, which lives outside this project: kd.bos.instance.LivingLookout
 * reaches it by reflection. A living instance has its "host:port" under the system property
 * "living.instance." plus its id; an instance without one is not alive and has no address.
 */
public class LivingServiceUtils {

    private static final String PREFIX = "living.instance.";

    public static String getInstanceHostIpPort(String instanceId) {
        return System.getProperty(PREFIX + instanceId);
    }

    public static boolean isInstanceAlive(String instanceId) {
        return getInstanceHostIpPort(instanceId) != null;
    }
}
