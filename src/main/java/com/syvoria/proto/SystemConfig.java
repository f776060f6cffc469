/*
 * Serialises a system configuration message, a tree of optional sections and lists of per-item
 * settings, to JSON. Callers set only the sections they need; the default Gson leaves out null
 * fields, so unset sections and attributes produce no keys. Field names go through
 * LOWER_CASE_WITH_UNDERSCORES, which puts an underscore before each capital and lowercases it:
 * imageReq becomes image_req and partitionsList becomes partitions_list. HTML escaping is off, so
 * characters such as < or & in text fields are written literally.
 */
package com.syvoria.proto;

import java.util.ArrayList;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class SystemConfig {

    private static Gson gson;

    /**
     * Multi-word top-level names map as endData to end_data, progEvent to prog_event, smokeDev to
     * smoke_dev and rfDev to rf_dev; single-word names such as zones and users stay unchanged.
     */
    public String cmd;
    public SystemSettings system;
    public ArrayList<PhoneContact> phone;
    public ImageRequest imageReq;
    public HistoryConfig history;
    public TestRequest test;
    public ArrayList<ZoneConfig> zones;
    public ArrayList<PartitionConfig> partitions;
    public ArrayList<IpcDevice> ipc;
    public ArrayList<Hs485Device> hs485;
    public ArrayList<Rs485Device> rs485;
    public ArrayList<UserConfig> users;
    public Integer endData;
    public ArrayList<EventConfig> events;
    public ArrayList<OutputConfig> outputs;
    public ArrayList<ProgEventItem> progEvent;
    public ArrayList<ScenarioConfig> scenarios;
    public ArrayList<MotorConfig> motors;
    public ArrayList<SmokeDevice> smokeDev;
    public ArrayList<RfDevice> rfDev;

    /**
     * Written as a JSON object under "system"; dateTime appears as date_time and alarmTime as
     * alarm_time.
     */
    public static class SystemSettings {
        public LanSettings lan;
        public GsmSettings gsm;
        public WifiSettings wifi;
        public DateTimeSettings dateTime;
        public SurvSettings surv;
        public CloudSettings cloud;
        public Integer alarmTime;
    }

    /**
     * All these names are lowercase, so the keys match the field names exactly.
     */
    public static class WifiSettings {
        public String cmd;
        public String wifi;
        public String ssid;
        public String phrase;
        public Integer enabled;
    }

    public static class LanSettings {
        public Integer dhcp;
        public String ip;
        public String mask;
        public String gw;
        public String dns1;
        public String dns2;
        public String host;
    }

    public static class CloudSettings {
        public Integer enabled;
        public String notifTest;
    }

    /**
     * Keys become primary_addr, tcp_port, secondary_addr, udp_port, sms_data_phone and cid_phone.
     */
    public static class SurvSettings {
        public String cmd;
        public Integer code;
        public String primaryAddr;
        public Integer tcpPort;
        public String secondaryAddr;
        public Integer udpPort;
        public String smsDataPhone;
        public String cidPhone;
    }

    public static class GsmSettings {
        public Integer enabled;
        public String apn;
    }

    /**
     * time and date are plain strings written as given, with no date formatting; timeZone appears
     * as time_zone.
     */
    public static class DateTimeSettings {
        public String time;
        public String date;
        public Integer timeZone;
        public String dst;
    }

    public static class PhoneContact {
        public Integer index;
        public String name;
        public String num;
        public String use;
    }

    /**
     * Keys become id_his, id_sens and id_img next to cmd.
     */
    public static class ImageRequest {
        public String cmd;
        public Integer idHis;
        public Integer idSens;
        public Integer idImg;
    }

    public static class HistoryConfig {
        public String type;
        public String from;
        public Integer next;
    }

    public static class TestRequest {
        public String cmd;
    }

    public static class ProgEventItem {
        public String cmd;
        public Integer index;
    }

    public static class OutputConfig {
        public String cmd;
        public Integer index;
    }

    /**
     * Every numeric setting is a boxed Integer, so each can be left null and omitted.
     * partitionsList is written as a JSON array of numbers under partitions_list, and inertInt,
     * inertPulse, shutReset and shutPulse gain underscores the same way.
     */
    public static class ZoneConfig {
        public String cmd;
        public Integer index;
        public String type;
        public String desc;
        public String mode;
        public String alarms;
        public String func;
        public Integer path;
        public Integer delay;
        public Integer indoor;
        public Integer delayed;
        public Integer inertInt;
        public String bypassable;
        public Integer inertPulse;
        public Integer shutReset;
        public Integer shutPulse;
        public String us;
        public String sn;
        public String ip;
        public String pw;
        public ArrayList<Integer> partitionsList;
    }

    public static class PartitionConfig {
        public String cmd;
        public Integer index;
        public String desc;
        public Integer timeIn;
        public Integer timeOut;
    }

    /**
     * Multi-word keys become flash_on_alarm, speaker_on_alarm, mot_dect, smart_mot_dect, ivs_dect
     * and ev_lost_conn.
     */
    public static class IpcDevice {
        public String cmd;
        public Integer index;
        public String type;
        public String desc;
        public String us;
        public String sn;
        public String ip;
        public String pw;
        public ArrayList<Integer> partitionsList;
        public String mode;
        public Integer indoor;
        public Integer flashOnAlarm;
        public String alarms;
        public Integer speakerOnAlarm;
        public String func;
        public Integer motDect;
        public Integer smartMotDect;
        public Integer delayed;
        public Integer ivsDect;
        public Integer evLostConn;
    }

    /**
     * visiblePartitions is written as visible_partitions, an array of integers.
     */
    public static class Hs485Device {
        public String cmd;
        public Integer index;
        public String desc;
        public ArrayList<Integer> visiblePartitions;
    }

    public static class Rs485Device {
        public String cmd;
        public Integer index;
        public String desc;
        public ArrayList<Integer> visiblePartitions;
    }

    /**
     * otpReq maps to otp_req, noCfg to no_cfg and rcPartitions to rc_partitions; notif is written
     * as an array of strings.
     */
    public static class UserConfig {
        public String cmd;
        public Integer index;
        public String desc;
        public String password;
        public String ondemand;
        public Integer otpReq;
        public Integer noCfg;
        public String padcode;
        public Integer armer;
        public ArrayList<Integer> partitionsList;
        public ArrayList<String> notif;
        public ArrayList<Integer> rcPartitions;
    }

    /**
     * Keys include notif_cat, notif_on_restore, surv_code, surv_on_restore and call_on_restore;
     * calls is an integer array and sirens a string array.
     */
    public static class EventConfig {
        public String type;
        public Integer index;
        public String desc;
        public String notifCat;
        public Integer notifAlarm;
        public Integer notifOnRestore;
        public String survCode;
        public Integer survEn;
        public Integer survOnRestore;
        public ArrayList<Integer> calls;
        public Integer callOnRestore;
        public Integer stopCom;
        public ArrayList<String> sirens;
    }

    public static class ScenarioConfig {
        public String cmd;
        public Integer index;
    }

    public static class MotorConfig {
        public String cmd;
        /**
         * A primitive int, unlike the boxed index fields elsewhere, so it is always written, as 0
         * when never set.
         */
        public int index;
    }

    public static class SmokeDevice {
        public String cmd;
        public Integer index;
    }

    /**
     * Main and aux groups map to prefixed keys such as main_enabled, main_partitions, aux_delayed
     * and aux_partitions; pirPulse, mwEnab and inerSens become pir_pulse, mw_enab and iner_sens.
     */
    public static class RfDevice {
        public String cmd;
        public Integer index;
        public String desc;
        public ArrayList<Integer> partitionsList;
        public Integer camera;
        public Integer privacy;
        public Integer indoor;
        public Integer delayed;
        public String bypassable;
        public String alarms;
        public Integer mainEnabled;
        public Integer mainDelayed;
        public ArrayList<Integer> mainPartitions;
        public String mainBypassable;
        public Integer mainIndoor;
        public String inerSens;
        public Integer antirem;
        public Integer pirPulse;
        public Integer antimask;
        public Integer mwEnab;
        public Integer pirImmun;
        public Integer mwPulse;
        public String pirSens;
        public String mwSens;
        public Integer path;
        public Integer shutPulse;
        public Integer shutReset;
        public Integer auxEnabled;
        public Integer auxDelayed;
        public String auxBypassable;
        public ArrayList<Integer> auxPartitions;
        public ArrayList<Integer> visiblePartitions;
    }

    private static synchronized void initGson() {
        if (gson == null)
            gson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES).disableHtmlEscaping().create();
    }

    public String toJsonText() {
        initGson();
        return gson.toJson(this);
    }
}
