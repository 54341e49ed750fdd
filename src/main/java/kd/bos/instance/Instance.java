/*
 * Reads the cluster name from the JVM system property on each call, giving null when it is unset.
 */
package kd.bos.instance;

/**
 * 当前实例信息
 */
public class Instance {

    /**
     * 集群名，取自系统属性clusterName
     */
    public static String getClusterName() {
        return System.getProperty("clusterName");
    }
}
