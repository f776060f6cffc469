/*
 * Parses and re-serialises JSON messages from the cloud service, including a nested geo-fence
 * result with a list of areas. The Gson uses dash-separated naming, but every field name here is
 * lowercase with underscores, so keys equal the field names. cfg_file reuses
 * CloudRequest.VideoConfig, whose names also stay unchanged here.
 */
package com.syvoria.proto;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CloudResponse {

    public final static String CLOUD_REGISTER_DEVICE_CONFIRM = "register_device_confirm";
    public final static String CLOUD_SYSTEM_CONFIG_REPORT = "system_config_report";
    public final static String CLOUD_REGISTER_DEVICE_OTP = "register_device_otp";
    public final static String CLOUD_ERROR_MESSAGE = "error_message";
    public final static String CLOUD_TUNNEL_PARAMS = "tunnel_params";
    /**
     * Same text as CloudRequest.CLOUD_TUNNEL_CLOSE, so one value compares equal against either
     * constant.
     */
    public final static String CLOUD_TUNNEL_CLOSE = "tunnel_close";
    public static final String CLOUD_TUNNEL_CONFIRM = "tunnel_confirm";
    public static final String CLOUD_DCC_REPORT = "dcc";

    private static Gson gson;

    public String source;
    public String target;
    public String system;
    public String command;
    public String user_name;
    public String user_password;
    public String device;
    public String otp;
    public String ip_address;
    /**
     * Boxed, so an absent port stays null rather than 0.
     */
    public Integer port;
    public String reason;
    public String type;
    public String error_code;
    public String error_message;
    public CloudRequest.VideoConfig cfg_file;
    /**
     * Holds data, then geo_fence_check, then assigned_areas: a list of name, id and state entries,
     * alongside an error code and message.
     */
    public CloudResponse.GeoFenceResponseData data;

    public static class GeoFenceResponseData {
        public CloudResponse.GeoFenceCheckResult geo_fence_check;
    }

    public static class GeoFenceCheckResult {
        public ArrayList<AreaInfo> assigned_areas;
        public String error_message;
        public String error_code;
    }

    public static class AreaInfo {
        public String name;
        public String id;
        public String state;
    }

    /**
     * Gson returns null for null or empty text; otherwise it fills matching fields and leaves the
     * rest null.
     */
    public static CloudResponse from(String jsonText) {
        initGson();
        return gson.fromJson(jsonText, CloudResponse.class);
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_DASHES).setDateFormat("yyyy-MM-dd HH:mm").create();

    }

    /**
     * Written back with the same Gson, so null fields are omitted and keys match the parsed ones.
     */
    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
