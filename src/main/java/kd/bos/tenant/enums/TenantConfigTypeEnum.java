/*
 * Lists the ways a tenant code can be resolved and maps a name string to one of them.
 */
package kd.bos.tenant.enums;

/**
 * 租户编码的获取方式
 */
public enum TenantConfigTypeEnum {
    config, header, context, subdomain, domain;

    /**
     * 按名称取枚举，null或未知名称时为config
     */
    public static TenantConfigTypeEnum getTenantConfigTypeByString(String type) {
        for (TenantConfigTypeEnum value : values()) {
            // The match on the constant name is exact and case-sensitive. Calling equals on the
            // name keeps a null type from throwing.
            if (value.name().equals(type)) {
                return value;
            }
        }
        return config;
    }
}
