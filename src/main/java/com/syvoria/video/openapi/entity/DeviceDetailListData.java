package com.syvoria.video.openapi.entity;

import java.util.List;

/** The video cloud's device list: one page of the account's devices, each with its channels. */
public class DeviceDetailListData {

    public static class Response {
        public ResponseData data;
    }

    public static class ResponseData {
        public int count;
        public List<DeviceListBean> deviceList;

        /**
         * One device. Its deviceId is matched against the panel's IPC serials when addable cameras
         * are listed.
         */
        public static class DeviceListBean {
            public String deviceId;
            public String name;
            public String deviceModel;
            public String catalog;
            public String version;
            public String ability;
            public String playToken;
            /** The account's e-mail, set by the app after loading. */
            public String account;
            /**
             * TiocDeviceListFragment offers a device only when this list holds exactly one
             * channel.
             */
            public List<ChannelsBean> channels;

            public static class ChannelsBean {
                public String deviceId;
                public String channelId;
                public String channelName;
                public String ability;
                public String playToken;
                public String productId;
                public boolean tlsEnable;
            }
        }
    }
}
