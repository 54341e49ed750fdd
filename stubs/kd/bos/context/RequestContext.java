package kd.bos.context;

/**
 * Stand-in for the request context, which lives outside this project:
 * kd.bos.util.TenantConfigurationUtils reaches it by reflection. One context per thread, made on
 * first use; the tenant id comes from the system property tenantId.
 */
public class RequestContext {

    private static final ThreadLocal<RequestContext> current = ThreadLocal.withInitial(RequestContext::new);

    public static RequestContext getOrCreate() {
        return current.get();
    }

    public String getTenantId() {
        return System.getProperty("tenantId");
    }
}
