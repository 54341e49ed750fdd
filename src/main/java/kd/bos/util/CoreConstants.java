/*
 * Holds string keys shared by other code, plus a monitor node path built from the cluster name.
 */
package kd.bos.util;

import kd.bos.instance.Instance;

public class CoreConstants {
    public static final String KEY_REQUESTCONTEXT_INFO = "rcinfo";

    public static final String KEY_ACTIONCONTEXT_INFO = "acinfo";

    public static final String KEY_LOGCONTEXT_TAGINFO = "lcinfo";

    public static final String KEY_APM_TRACEID = "apm.traceid";

    public static final String KEY_APM_TRACEID_STR = "apm.traceid.string";

    public static final String MC_IS_STARTED = "mc.isstarted";

    /**
     * This is computed once, when the class is first initialised, so a later change to the cluster
     * name is not seen here.
     */
    public static final String MONITORROOTPATH = Instance.getClusterName() + "/runtime/monitor/nodes";
}
