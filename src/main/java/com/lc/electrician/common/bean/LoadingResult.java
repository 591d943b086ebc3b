/*
 * Parses the splash image and update info; unlike the response classes beside it, it does not
 * extend BaseResult.
 */
package com.lc.electrician.common.bean;

import com.google.gson.annotations.SerializedName;

/**
 * 启动广告页及升级查询返回结果
 */
public class LoadingResult {

    @SerializedName("loading_img")
    public String loadingImg;

    /**
     * Stays null when the JSON has no ver object.
     */
    public AppUpdate ver;

    public class AppUpdate {
        /** 最新的版本号 */
        @SerializedName("version_code")
        public String versionCode;
        /** app更新下载的地址 */
        @SerializedName("download_url")
        public String downloadUrl;
        /** 是否需要升级 */
        @SerializedName("is_up")
        public int isUp;
        public String title;
        public String description;
    }
}
