/*
 * Builds JSON requests for the cloud service from public fields through toJsonText. The shared
 * Gson keeps field names exactly as written (IDENTITY), so keys such as device_OS_name and
 * fcm_token appear verbatim. Null fields are omitted and HTML characters stay unescaped. Nested
 * VideoConfig and GeoFenceCheckData objects are written inline under cfg_file and data.
 */
package com.syvoria.proto;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CloudRequest {

    /**
     * Several values differ from the constant's name; for example,
     * CLOUD_SET_ALARM_NOTIFICATION_SOUND holds "notify_options_set".
     */
    public final static String CLOUD_REGISTER_DEVICE_START = "register_device_start";
    public final static String CLOUD_STATUS_INFO_REPORT = "status_info_report";
    public final static String CLOUD_REGISTER_DEVICE_SETUP = "register_device_setup";
    public final static String CLOUD_REGISTER_DEVICE_REMOVE = "register_device_remove";
    public final static String CLOUD_SET_ALARM_NOTIFICATION_SOUND = "notify_options_set";
    public final static String CLOUD_SET_SYSTEM_CONFIG = "system_config_set";
    public final static String CLOUD_GET_SYSTEM_CONFIG = "system_config_get";
    public final static String CLOUD_TUNNEL_OPEN = "tunnel_open";
    public final static String CLOUD_TUNNEL_CLOSE = "tunnel_close";
    public final static String NOTIFY_TOKEN_REPORT = "notify_token_report";
    public final static String CLOUD_DCC = "dcc";

    private static Gson gson;

    public String source;
    public String target;
    public String system;
    public String otp;
    public String command;
    public String user_name;
    public String user_password;
    public String device;
    public String type;
    public String fcm_token;
    public String device_OS_name;
    public String device_OS_version;
    public String device_app_name;
    public String device_app_version;
    public String sound_alarm;
    public VideoConfig cfg_file;
    public GeoFenceCheckData data;

    /**
     * Can be serialised on its own and is reused by CloudResponse for its cfg_file field.
     */
    public static class VideoConfig {
        public String master_video_account;
        public ArrayList<ZoneVideoMapping> zone_video_mapping_array;

        public static class ZoneVideoMapping {
            public Integer zone_id;
            public String zone_type;
            public String video_device_sn;
            public Integer video_channel_id;
        }

        /**
         * Uses the outer class's Gson, so this standalone JSON has the same keys as when nested
         * under cfg_file.
         */
        public String toJsonText() {
            initGson();
            return gson.toJson(this);
        }
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.IDENTITY).disableHtmlEscaping().create();
    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }

    public static class GeoFenceAuth {
        public String user;
        public String auth;
    }

    /**
     * Nests as data, then geo_fence_check, then user and auth in the written JSON.
     */
    public static class GeoFenceCheckData {
        public GeoFenceAuth geo_fence_check;
    }
}
