/*
 * Sends HTTP requests to a device's local things service on port 13015. Each method fills an IOT
 * URL template with the host and passes optional parameters and TIME_OUT (10000) to
 * OpenHttpSend.executeIot. Only getIotDeviceInfoByHotsPort reads the response, parsing it into
 * IotDeviceInfo. The other two ignore it, so an exception from executeIot is their only failure
 * signal.
 */
package com.lorreno.common.net;

import com.lorreno.opensdk.data.IotDeviceInfo;

import java.util.HashMap;

import v5.IotResponse;

public class OpenApiManager
{
  private static int DMS_TIME_OUT = 45000;
  private static int TIME_OUT = 10000;

  public static IotDeviceInfo getIotDeviceInfoByHotsPort(String host) throws BusinessException
  {
    IotResponse response = OpenHttpSend.executeIot(null, String.format(IOT.GET_IOTDEVICEINFO_BYHOTSPORT, new Object[] { host }), TIME_OUT);
    IotDeviceInfo.ResponseParser parser = new IotDeviceInfo.ResponseParser();
    parser.parse(response);
    return parser.result;
  }

  public static void regserverConf(String host) throws BusinessException
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    // This points the device at the registration host and port held in IOT, sent under the keys
    // addr and port.
    params.put("addr", IOT.IOT_REG_CLOUD_HOST);
    params.put("port", Integer.valueOf(IOT.IOT_REG_CLOUD_PORT));
    OpenHttpSend.executeIot(params, String.format(IOT.REGSERVER_CONF, new Object[] { host }), TIME_OUT);
  }

  public static void setIotNetworkInfo(String host, String ssid, String password, String encryption) throws BusinessException
  {
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("SSID", ssid);
    // BSSID gets the SSID value as well, so the device receives the same string under both keys.
    params.put("BSSID", ssid);
    params.put("encryption", encryption);
    params.put("password", password);
    OpenHttpSend.executeIot(params, String.format(IOT.WIRELESS_WIFI_SET, new Object[] { host }), TIME_OUT);
  }

  /**
   * Holds request targets: the dotted iot.manager names and the URL templates built below.
   */
  public static class IOT
  {
    public static String BIND_DEVICE = "iot.manager.BindDevice";
    public static String DEVICE_LOGIN;
    public static String GET_DEVICEINFO_FORBIND = "iot.manager.GetDeviceInfoForBind";
    public static String GET_IOTDEVICEINFO_BYHOTSPORT;
    public static String IOT_REG_CLOUD_HOST = "iotaccess.vendor.example";
    public static int IOT_REG_CLOUD_PORT = 10001;
    public static String KEEPALIVE;
    private static String PREFIX = "http://";
    public static String REGSERVER_CONF;
    private static String THING_HOST = "%s:13015/things";
    private static String VERSION = "/v1";
    public static String WIRELESS_WIFI_SET;

    /**
     * The block runs after PREFIX, THING_HOST and VERSION are set, because they are declared above
     * it; placed earlier, it would concatenate nulls. Each template keeps a %s for the host, so
     * callers must pass it through String.format.
     */
    static
    {
      GET_IOTDEVICEINFO_BYHOTSPORT = PREFIX + THING_HOST + VERSION + "/deviceinfo/get";
      REGSERVER_CONF = PREFIX + THING_HOST + VERSION + "/dcs/cloud/regserver/conf";
      WIRELESS_WIFI_SET = PREFIX + THING_HOST + VERSION + "/wireless/wifi/set";
      KEEPALIVE = PREFIX + THING_HOST + VERSION + "/dcs/keepalive";
      DEVICE_LOGIN = PREFIX + THING_HOST + VERSION + "/dcs/login";
    }
  }
}
