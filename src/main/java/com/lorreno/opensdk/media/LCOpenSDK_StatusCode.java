/*
 * Groups the int and String constants the media layer uses for stream protocols, stream
 * topologies, encryption modes and the result codes of REST, RTSP, HLS and HTTP/LCHTTP stream
 * pulls. Each nested class only holds static final values and has no methods or state, so callers
 * compare against the fields directly. Protocol, Platform and EncryptMode values are ints. Every
 * result code is a String, so codes must be compared with equals rather than ==. The same code
 * text appears in more than one class, for example "-1" in both RTSPCode and LCHTTPCode, so a code
 * is read together with the class it belongs to.
 */
package com.lorreno.opensdk.media;

/**
 * The outer class declares no members of its own; only the nested holders carry values.
 */
public class LCOpenSDK_StatusCode {


    /**
     * 拉流协议类型
     */
    public static class Protocol {
        /** RTSP视频流 */
        public static final int RESULT_PROTO_TYPE_RTSP = 0;
        /** HLS视频流(分段文件) */
        public static final int RESULT_PROTO_TYPE_HLS = 1;
        /** 录像文件(文件流) */
        public static final int RESULT_PROTO_TYPE_FILE = 2;
        /** NETSDK播放 */
        public static final int RESULT_PROTO_TYPE_NETSDK = 3;
        /** SIP视频流 */
        public static final int RESULT_PROTO_TYPE_SIP = 4;
        /** LCHTTP文件 */
        public static final int RESULT_PROTO_TYPE_LCHTTP = 5;
        /** REST类接口 */
        public static final int RESULT_PROTO_TYPE_REST = 99;
    }

    /**
     * 拉流拓扑类型
     */
    public static class Platform {
        /** P2P拓扑 */
        public static final int p2p = 0;
        /** easy4ip拓扑 */
        public static final int easy4ip = 1;
        /** 境外透传拓扑 */
        public static final int overseaPass = 2;
        /** 国内透传拓扑 */
        public static final int nonPass = 3;
        /** 透传拓扑 */
        public static final int pass = 4;
    }

    /**
     * 
     * 点播流加密方式
     * 
     */
    public static class EncryptMode {
        /** 非加密 */
        public static final int none = 0;
        /** 客户定制的加密方式 */
        public static final int CUSTOMED_X95 = 1;
        /** TCM的扩展天王星加密方式 */
        public static final int TCM_XB5 = 3;
        /** 天王星B5加密方式 */
        public static final int AH_XB5 = 4;
    }

    /**
     * 
     * SDK 拉流放回码
     * 
     */
    public static class RestCode {
        /** 未指定服务器地址 **/
        public static final String REST_ADDRESS_NULL = "-999";
    }

    /**
     * 
     * RTSP 拉流返回码
     * 
     */
    public static class RTSPCode {
        /** RTSP拉流连接异常 */
        public static final String STATE_RTSP_COMPONENT_ERROR = "-1";
        /** RTSP包帧异常 */
        public static final String STATE_PACKET_FRAME_ERROR = "0";
        /** RTSP拉流关闭拉流异常异 */
        public static final String STATE_RTSP_TEARDOWN_ERROR = "1";
        /** RTSP拉流用户认证失败 */
        public static final String STATE_RTSP_AUTHORIZATION_FAIL = "3";
        /** RTSP拉流SDP信息准备就绪 */
        public static final String STATE_RTSP_DESCRIBE_READY = "2";
        /** RTSP拉流播放准备就绪 */
        public static final String STATE_RTSP_PLAY_READY = "4";
        /** RTSP拉流暂停准备就绪 */
        public static final String STATE_RTSP_PAUSE_READY = "6";
        /** RTSP拉流文件回放结束 */
        public static final String STATE_RTSP_FILE_PLAY_OVER = "5";
        /** RTSP拉流秘钥不匹配 */
        public static final String STATE_RTSP_KEY_MISMATCH = "7";
        /** RTSP拉流直播stream暂停开启 */
        public static final String STATE_RTSP_LIVE_PAUSE_ENABLE = "8";
        /** RTSP拉流直播stream暂停关闭 */
        public static final String STATE_RTSP_LIVE_PAUSE_DISABLE = "9";
        /** RTSP拉流直播回放结束 */
        public static final String STATE_RTSP_LIVE_PLAY_OVER = "12";
        /** RTSP拉流对讲链路忙 */
        public static final String STATE_RTSP_TALK_BUSY_LINE = "10";
        /** RTSP拉流对讲设备不在线 */
        public static final String STATE_RTSP_TALK_CHECK_FAILED = "11";
        /** RTSP拉流服务不可用 */
        public static final String STATE_RTSP_SERVICE_UNAVAILABLE = "99";

        /**
         * These two notify codes and STATE_RTSP_USER_INFO_BASE_START share the 100 range, above
         * every short RTSP state such as "99". The declaration order is not numeric: "102" comes
         * before "101".
         */
        public static final String RESULT_CONCURRENT_LIMIT_NOTIFY = "102";
        /**
         * Matching is by exact text, so a received "0101" would not equal this value.
         */
        public static final String RESULT_STREAM_LIMIT_NOTIFY = "101";

        /**
         * Because this is a String, any numeric range check against this base has to parse it
         * first.
         */
        public static final String STATE_RTSP_USER_INFO_BASE_START = "100";
        /**
         * The six-digit RTSP codes start here. This one begins with 504, like
         * STATE_LCHTTP_GATEWAY_TIMEOUT ("504000").
         */
        public static final String STATE_RTSP_SOCK_TIMEOUT = "504008";
        public static final String STATE_RTSP_STREAM_MODIFY_ERROR = "602019";
        public static final String STATE_RTSP_AH_ENCRY_ERROR = "120000";
        /**
         * Both timeout codes begin with 408, like STATE_LCHTTP_REQ_TIMEOUT ("408000"). They differ
         * only in the last digit: "408002" here and "408001" below.
         */
        public static final String STATE_RTSP_WAIT_MESSAGE_TIMEOUT = "408002";
        public static final String STATE_RTSP_KEEP_ALIVE_TIMEOUT = "408001";
    }

    /**
     * HLS拉流返回码
     */
    public static class HLSCode {
        /** http 请求下载文件帧 */
        public static final String HLS_DOWNLOAD_BEGIN = "1";
        /** http 请求下载文件帧结束 */
        public static final String HLS_DOWNLOAD_END = "2";
        /** http 下载文件帧失败 */
        public static final String HLS_DOWNLOAD_FAILD = "0";
        /** http seek 成功 */
        public static final String HLS_SEEK_SUCCESS = "3";
        /** http seek 失败 */
        public static final String HLS_SEEK_FAILD = "4";
        /** http 中止完成 */
        public static final String HLS_ABORT_DONE = "5";

        /**
         * HLS codes continue upward from HLS_ABORT_DONE ("5") and run to "15". No field holds "8",
         * "9", "10" or "12".
         */
        public static final String HLS_RESUME_DONE = "6";

        public static final String HLS_DOWNLOAD_TIMEOUT = "7";

        public static final String HLS_PASSWORD_ERROR = "11";

        public static final String HLS_DEVICE_PASSWORD_MISMATCH = "14";

        public static final String HLS_ENCRYPT_KEY_ERROR = "15";

        /**
         * This field holds "13" but is declared after "15", so read these codes by value, not by
         * field order.
         */
        public static final String HLS_EXTRACT_FAILED = "13";

    }

    /**
     * 
     * Http + LCHTTP 拉流返回码
     *
     */
    public static class LCHTTPCode {
        /** Http 启动拉流 */
        public static final String STATE_LCHTTP_START = "0";
        /** LCHTTP 业务组件异常 */
        public static final String STATE_LCHTTP_COMPONENT_ERROR = "-1";
        /** LCHTTP 播放准备就绪 */
        public static final String STATE_LCHTTP_PLAY_READY = "3000";
        /** LCHTTP 播放暂停 */
        public static final String STATE_LCHTTP_PAUSE_READY = "4000";
        /** LCHTTP 播放完毕 */
        public static final String STATE_LCHTTP_PLAY_FILE_OVER = "2000";
        /** LCHTTP 播放失败 */
        public static final String STATE_LCHTTP_PLAY_FAIL = "5000";
        /** LCHTTP 400参数错误 */
        public static final String STATE_LCHTTP_BAD_REQUEST = "400000";
        /** LCHTTP 401鉴权失败 */
        public static final String STATE_LCHTTP_UNAUTHORIZED = "401000";
        /** LCHTTP 403接口操作无权限 */
        public static final String STATE_LCHTTP_FORBIDDEN = "403000";
        /** LCHTTP 404请求资源不存在 */
        public static final String STATE_LCHTTP_NOTFOUND = "404000";
        /** LCHTTP 408请求超时 */
        public static final String STATE_LCHTTP_REQ_TIMEOUT = "408000";
        /** LCHTTP 500服务器内部错误 */
        public static final String STATE_LCHTTP_SERVER_ERROR = "500000";
        /** LCHTTP 503 * 服务不可用 */
        public static final String STATE_LCHTTP_SERVER_UNVALILABLE = "503000";
        /** LCHTTP 504 网关超时 */
        public static final String STATE_LCHTTP_GATEWAY_TIMEOUT = "504000";
        /***
         * LCHTTP SDK内部错误
         */
        public static final String STATE_LCHTTP_CLIENT_ERROR = "1000000";
        /***
         * LCHTTP OK
         */
        public static final String STATE_LCHTTP_OK = "1000";
        /**
         * LCHTTP 秘钥错误
         */
        public static final String STATE_LCHTTP_KEY_ERROR = "1000005";

        /**
         * Each LCHTTP error whose comment names an HTTP status equals that status × 1000, for
         * example 404 gives "404000". The codes from here keep a three-digit status prefix but
         * also use the last three digits, such as "503007" under 503.
         */
        public static final String STATE_LCHTTP_P2P_MAXCONNECT = "503007";
        public static final String STATE_LCHTTP_FLOWLIMIT = "503006";
        /**
         * The 503-prefixed codes use the suffixes 001 and 006 to 009, so none of them equals
         * STATE_LCHTTP_SERVER_UNVALILABLE ("503000").
         */
        public static final String STATE_HTTPLC_SERVICE_DISCONNECT = "503001";
        public static final String STATE_DEVICE_CHECK_FAILED = "503008";
        public static final String STATE_HTTPLC_DEVICE_BUSY_LINE = "503009";
        /**
         * It begins with 408 like STATE_LCHTTP_REQ_TIMEOUT but ends in 100, so only an exact
         * string match tells the two apart.
         */
        public static final String STATE_HTTPLC_REQ_RETRY_RETRY = "408100";
        public static final String STATE_HTTPLC_SOCK_TIMEOUT = "504015";
        public static final String STATE_HTTPLC_STREAM_MODIFY_ERROR = "602017";
        public static final String STATE_HTTPLC_AH_ENCRY_ERROR = "130000";
    }
}
