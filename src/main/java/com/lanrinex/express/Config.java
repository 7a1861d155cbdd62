/*
 * Central constants for the app, grouped into nested static classes by concern: the local database
 * file and version, HTTP timeouts, retry count and parameter charset, WeChat Pay credentials, and
 * a switch for logging HTTP request data.
 */
package com.lanrinex.express;

/**
 * 全局配置类
 *
 */
public class Config {

    /**
     * 数据库相关配置
     */
    public static class DbConfig {
        public static final String DB_NAME = "LanrinexData.db";
        /**
         * Schema version number that goes with the database file named above.
         */
        public static final int DB_VERSION = 1;
    }

    /**
     * http网络请求相关配置
     */
    public static class HttpConfig {
        public static final int HTTP_DEFAULT_TIME_OUT = 5000;
        /**
         * The socket timeout is kept longer than the connect timeout.
         */
        public static final int HTTP_DEFAULT_SO_TIME_OUT = 12000;
        public static final int HTTP_DEFAULT_RETRY = 2;
        /**
         * Charset used to encode request parameters.
         */
        public static final String PARAMS_CHARSET = "utf-8";
    }

    /**
     * 微信支付相关配置
     * APP_ID和PARTNER_ID用于构建微信支付Api，请求微信服务器的appid和partenerid
     * MD5是用于微信支付服务器给客户端发送响应信息后，进行加密校验的MD5密钥
     */
    public static class WXPay {
        public static final String APP_ID = "YOUR_WECHAT_APP_ID";
        public static final String PARTNER_ID = "YOUR_PARTNER_ID";
        public static final String MD5 = "YOUR_MD5_KEY";
    }

    /**
     * 方便测试的相关配置
     */
    public static class Test {
        /**
         * 是否打印http请求数据
         */
        public static final boolean TEST_HTTP = false;
    }

}
