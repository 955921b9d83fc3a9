package com.brirora.ldz.shanghai.model;

/**
 * A version-check reply; the nested Version holds a boxed force-update flag, a download URL and
 * the version string.
 */
public class VersionInfo extends BaseModel {
    public Version version;
    public static class Version{
        public Boolean is_force_update; // false没有更新（非强制更新） true强制更新
        public String down_url;
        public String version;  // 请求最新版本号
    }
}
