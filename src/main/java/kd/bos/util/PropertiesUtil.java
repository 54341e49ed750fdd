/*
 * Loads constant.properties from the classpath into a static map on first use and answers lookups
 * from it. It also resolves display names for application ids through the resource bundle helper.
 */
package kd.bos.util;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import kd.bos.bundle.Resources;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PropertiesUtil {
  private static Map<String, String> constants = new HashMap<>();
  private static boolean initConstant = false;

  private static Logger LOG = LoggerFactory.getLogger(PropertiesUtil.class);
  private static final String PROJECT_NAME = "appid";

  public static synchronized String getConstant(String key) {
    try {
      // Loading happens once under the class lock. If it throws, the flag stays false and the next
      // call retries; a missing key yields null.
      if (!initConstant) {
        Properties properties = new Properties();
        try (final InputStream inputStream = PropertiesUtil.class.getResourceAsStream("/resources/constant.properties")) {
          properties.load(inputStream);
          Enumeration<?> enumeration = properties.propertyNames();
          while (enumeration.hasMoreElements()) {
            String name = (String) enumeration.nextElement();
            String value = properties.getProperty(name);
            constants.put(name, value);
          }
        }
        initConstant = true;
      }
      return constants.get(key);
    } catch (Exception ex) {
      throw new RuntimeException("can't found constant.properties");
    }
  }

  public static String getAppIdName(String appId) {
    try {
      // Upper-casing with Locale.ENGLISH keeps the lookup key independent of the default locale.
      // Any lookup failure is logged and turned into an empty name.
      return StringUtils.isEmpty(appId) ? "": Resources.get(PROJECT_NAME, appId.toUpperCase(Locale.ENGLISH), "AppIdName");
    } catch (Exception e) {
      LOG.warn("PropertiesUtil getAppIdName exception", e);
      return "";
    }
  }
}
