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

    public static String getSandBoxUrl() {
        return "http://service.example/index.php/";
    }

    public static String reportDeviceUrl() {
        return getSandBoxUrl();
    }

    public static String getSandboxUrl() {
        return "http://test-api.example/";
    }

    public static String getProductionUrl() {
        return "http://api.example/";
    }

    public static String getDeviceReportUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "apis/report_device.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getPullBalanceUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "apis/pull_balance.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getConsumeBalanceUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "apis/consume.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getAlipayRequestUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "frontend/index_alipay.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getSubmitCardUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "apis/card_deposit.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getQueryCardDepositUrl() {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = getSandboxUrl();
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = getProductionUrl();
        }
        String funcUrl = "apis/query_carddeposit_result.php";
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

    public static String getMobilePayUrl(String deviceId, String appId, String channel) {
        IxnoNexCommon inst = IxnoNexCommon.getInstance();
        int env = inst.getAppEnv();
        String baseUrl = "";
        if (env == IxnoNexCommon.SANDBOX_ENV) {
            baseUrl = "http://checkout.example/";
        } else if (env == IxnoNexCommon.PROD_ENV) {
            baseUrl = "http://checkout.example/";
        }
        String funcUrl = "?deviceId=" + deviceId + "&appId=" + appId + "&channel=" + channel;
        String apiUrl = baseUrl + funcUrl;
        return apiUrl;
    }

}
