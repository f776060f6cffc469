/*
 * Sends one joined id string and gets back one entry per device. Each entry pairs the firmware the
 * device runs with an upgrade record, and the getters return their fields unchanged.
 */
package com.syvoria.video.openapi.entity;

import java.util.List;

/** The firmware versions of devices (ids comma-separated), each with the newer firmware offered, if any. */
public class DeviceVersionListData {
    public RequestData data = new RequestData();

    public static class RequestData {
        /**
         * One string asks for several devices at once, e.g. "A,B" for two.
         */
        public String deviceIds;
    }

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public List<DeviceVersionListBean> deviceVersionList;

        public static class DeviceVersionListBean {
            public String deviceId;
            /**
             * The firmware the device runs now, as against upgradeInfo.version, the one offered.
             */
            public String version;
            public UpgradeInfoBean upgradeInfo;

            public UpgradeInfoBean getUpgradeInfo() {
                return upgradeInfo;
            }

            public static class UpgradeInfoBean {
                public String version;
                public String description;

                public String getVersion() {
                    return version;
                }

                public String getDescription() {
                    return description;
                }
            }
        }
    }
}
