package kd.bos.bundle.util;

import java.util.Objects;

import kd.bos.bundle.BosRes;

/**
 * 多语枚举桥接类
 * 
 */
public class MultiLangEnumBridge
{
	/**
	 * 枚举的值描述
	 */
	private String description;
	/**
	 * 多语的资源ID（ResourceID）
	 */
	private String resourceID;
	/**
	 * 多语对应的SystemType
	 */
	private String systemType;
	
	/**
	 * 其它情况：需要接口自行控制的值描述
	 */
	public MultiLangEnumBridge()
	{
	}
	
	/**
	 * 无多语时的值描述
	 * @param description 描述信息
	 */
	public MultiLangEnumBridge(String description)
	{
		// The resource ID and system type stay null, so loadKDString returns this description
		// directly.
		this.description = description;
	}
	
	/**
	 * 有多语时的值描述
	 * @param description 描述信息
	 * @param resourceID 多语对应的ResourceID
	 * @param systemType 多语对应的SystemType
	 */
	public MultiLangEnumBridge(String description, String resourceID, String systemType)
	{
		super();
		this.description = description;
		this.resourceID = resourceID;
		this.systemType = systemType;
	}

	/**
	 * 返回多语描述信息，如果是无多语信息直接返回
	 * @return loadKDString
	 */
	public String loadKDString()
	{
		// The resource lookup is skipped only when both systemType and resourceID are null and a
		// description exists. Every other combination goes to BosRes.get, even when all three are
		// null.
		if (Objects.isNull(systemType) && Objects.isNull(resourceID) && Objects.nonNull(description))
		{
			return description;
		}
		return BosRes.get(systemType, resourceID, description);
	}
	/**
	 * @return description 获取描述信息
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * 设置描述信息
	 * @param description 描述信息
	 */
	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * 获取资源ID
	 * @return resourceID
	 */
	public String getResourceID()
	{
		return resourceID;
	}

	/**
	 * 设置资源ID
	 * @param resourceID 资源ID
	 */
	public void setResourceID(String resourceID)
	{
		this.resourceID = resourceID;
	}

	/**
	 * 获取系统类型
	 * @return this.systemType 获取系统类型
	 */
	public String getSystemType()
	{
		return systemType;
	}

	/**
	 * 设置系统类型
	 * @param systemType 系统类型
	 */
	public void setSystemType(String systemType)
	{
		this.systemType = systemType;
	}
	
}
