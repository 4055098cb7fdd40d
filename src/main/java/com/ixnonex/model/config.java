/*
 * Builds the HTTP endpoint URLs the SDK calls, and holds the scene size, platform and interface
 * version constants. Each endpoint getter reads the app environment from the IxnoNexCommon
 * singleton at call time, picks the sandbox or production base, and appends a fixed path. The
 * result therefore follows whatever environment is set before the call.
 */
package com.ixnonex.model;

import com.ixnonex.tvpay.IxnoNexCommon;

/**
 * 配置信息（请求地址）
 * 
 * @className: config
 * @packageName: com.ixnonex.model
 * 
 */
public class config {

    /**
     * 1280x720
     */
    public static final float Scene_width = 1280;
    public static final float Scene_height = 720;

    // 平台
    public static final int PLATFORM = 2;

    // 游戏接口版本号
    public static final int VERSION = 1;

    /**
     * Fixed base that reportDeviceUrl returns as is, whatever the app environment.
     */
    public static String getSandBoxUrl() {
        return "http://service.example/index.php/";
    }

    public static String reportDeviceUrl() {
        return getSandBoxUrl();
    }

    /**
     * Both this base and the production base end with a slash, so the getters below append paths
     * that have no leading slash.
     */
    public static String getSandboxUrl() {
        return "http://test-api.example/";
    }

    public static String getProductionUrl() {
        return "http://api.example/";
    }

    /**
     * If the environment equals neither SANDBOX_ENV nor PROD_ENV, baseUrl stays empty and the bare
     * relative path apis/report_device.php is returned. Every getter below repeats this selection.
     */
    public static String getDeviceReportUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        return baseUrl + "apis/report_device.php";
    }

    /**
     * Example: in PROD_ENV the result is the production base followed by apis/pull_balance.php.
     */
    public static String getPullBalanceUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        return baseUrl + "apis/pull_balance.php";
    }

    public static String getConsumeBalanceUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        return baseUrl + "apis/consume.php";
    }

    public static String getAlipayRequestUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        // This path sits under frontend/, not apis/ like the other endpoints.
        return baseUrl + "frontend/index_alipay.php";
    }

    public static String getSubmitCardUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        return baseUrl + "apis/card_deposit.php";
    }

    public static String getQueryCardDepositUrl() {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        return baseUrl + "apis/query_carddeposit_result.php";
    }

    /**
     * The checkout host is the same for both environments, and the base is empty for any other
     * environment. Parameters are joined in the order deviceId, appId, channel. For example, d1,
     * a1 and c1 give ?deviceId=d1&appId=a1&channel=c1 after the base.
     */
    public static String getMobilePayUrl(String deviceId, String appId, String channel) {
        int env = IxnoNexCommon.getInstance().getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = "http://checkout.example/";
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = "http://checkout.example/";
        }
        return baseUrl + "?deviceId=" + deviceId + "&appId=" + appId + "&channel=" + channel;
    }

}
