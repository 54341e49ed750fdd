package kd.bos.util.resource;

import java.lang.reflect.Method;

import kd.sdk.annotation.SdkPublic;

/**
 * 资源 翻译 服务
 * @deprecated 不推荐使用
 */
@Deprecated
@SdkPublic
public final class Resources {

	private static Method loadKDStringMethod;
	private static Method loadKDStringWithArgsMethod;

	static {
		// Both methods are looked up once, at class load; if ResManager or either method is
		// missing, class initialization fails and every later use of this class fails too.
		try {
			Class<?> cls = Class.forName("kd.bos.dataentity.resource.ResManager");
			loadKDStringMethod = cls.getMethod("LoadKDString", String.class, String.class);
			loadKDStringMethod.setAccessible(true);
			loadKDStringWithArgsMethod = cls.getMethod("loadKDString", String.class, String.class, String.class, Object[].class);
			loadKDStringWithArgsMethod.setAccessible(true);
		} catch (Exception e) {
			throw new RuntimeException("Reflect ResManager error: " + e.getMessage(), e);
		}
	}

	/**
	 * 获取翻译数值
	 * @param description	实际显示值，与 resourceID 关联
	 * @param resourceID    与实际显示值关联
	 * @return 翻译后的文本
	 */
	public static String getString(String description, String resourceID) {
		try {
			return (String) loadKDStringMethod.invoke(null, description, resourceID);
		} catch (Exception e) {
			throw new RuntimeException("Invoke ResManager LoadKDString error: " + resourceID, e);
		}
	}

	/**
	 * 获取翻译数值
	 * @param description	实际显示值，与 resourceID 关联
	 * @param resourceID    与实际显示值关联
	 * @param systemType    系统、平台编号
	 * @param args          扩充参数
	 * @return 翻译后的文本
	 */
	public static String getString(String description, String resourceID, String systemType, Object... args) {
		try {
			// args goes in as the single fourth element, matching the Object[] parameter; any
			// failure, including one thrown by the target, is rethrown with the resourceID.
			return (String) loadKDStringWithArgsMethod.invoke(null, description, resourceID, systemType, args);
		} catch (Exception e) {
			throw new RuntimeException("Invoke ResManager LoadKDString error: " + resourceID, e);
		}
	}
}
