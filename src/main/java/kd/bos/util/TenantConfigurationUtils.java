/*
 * Reads tenant-scoped system properties named as tenant id, underscore, key. The tenant id is
 * fetched reflectively from the request context class when that class can be loaded.
 */
package kd.bos.util;

import java.lang.reflect.Method;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TenantConfigurationUtils {
  private static final Logger log = LoggerFactory.getLogger(TenantConfigurationUtils.class);
  private static Method getOrCreateRequestContext;
  private static Method getTenantId;
  private static final String EMPTY_STR = "";
  private static final String UNDERLINE = "_";

  static {
    try {
      Class<?> cls = Class.forName("kd.bos.context.RequestContext");
      getTenantId = cls.getMethod("getTenantId");
      getOrCreateRequestContext = cls.getMethod("getOrCreate");
    } catch (Exception e) {
      log.warn("TenantConfigurationUtils static error.", e);
    }
  }

  public static String getProperty(String key) {
    return getProperty(key, null);
  }

  public static String getProperty(String key, String def) {
    String tenantId = getTenantId();
    // For example, tenant t1 and key timeout look up t1_timeout; with no tenant available the name
    // becomes _timeout.
    return System.getProperty(tenantId  + UNDERLINE  + key, def);
  }

  private static String getTenantId() {
    String tenantId = EMPTY_STR;
    try {
      // If the class failed to load, both Method fields are null and the resulting exception is
      // swallowed here as well.
      tenantId = (String) getTenantId.invoke(getOrCreateRequestContext.invoke(null));
    } catch (Exception e) {
      // no request context available: fall back to the empty tenant id
    }
    return tenantId;
  }

}
