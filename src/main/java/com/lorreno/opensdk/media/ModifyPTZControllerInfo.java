/*
 * Sends a PTZ control request. It takes the given address or falls back to
 * LCOpenSDK_Api_Impl.getHost(), parses it into a ServerParam, and passes that with the
 * PTZControllerInfo to the inherited controlMovePTZ. The parser accepts the same address shapes
 * and gives the same results as the one in ModifyLoginStream.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.LCOpenSDK_Api_Impl;
import com.lorreno.opensdk.api.client.ServerParam;

public class ModifyPTZControllerInfo extends RunnableRest {
    private static final String TAG = "LCOpenSdk_ModifyLoginStream";

    public void actionPTZControl(String a, PTZControllerInfo info) {
        Logger.d(TAG, "actionPTZControl streamAddrs b:" + a);
        // A null or empty address is replaced by the SDK host before parsing, so the log line
        // below shows the address actually used.
        if (TextUtils.isEmpty(a)) {
            a = LCOpenSDK_Api_Impl.getHost();
        }
        Logger.d(TAG, "actionPTZControl streamAddrs a:" + a);

        // A NumberFormatException from a non-numeric port is not caught here and reaches the
        // caller. Other unaccepted formats yield null, which is still passed on.
        ServerParam serverParam = createServerParam(a);
        super.controlMovePTZ(serverParam, info);
    }

    // Accepts "host", "proto://host", "host:port" or "proto://host:port".
    private ServerParam createServerParam(String streamAddr) {
        if (TextUtils.isEmpty(streamAddr)) {
            return null;
        }

        String[] params = streamAddr.split(":");
        ServerParam serverParam = new ServerParam();
        if (params.length == 1) {
            serverParam.setHost(params[0]);
            serverParam.setPort(80);
            serverParam.setProtocol("http");
            Logger.d(TAG, "createServerParam length == 1, parameter: " + serverParam.toString());
        } else if (params.length == 2) {
            if (params[0].startsWith("http")) {
                if (params[1].startsWith("//")) {
                    params[1] = params[1].substring(2);
                }
                serverParam.setHost(params[1]);
                serverParam.setProtocol(params[0]);
                if (params[0].equalsIgnoreCase("http")) {
                    serverParam.setPort(80);
                } else if (params[0].equalsIgnoreCase("https")) {
                    serverParam.setPort(443);
                } else {
                    Logger.e(TAG, "invalid proto type");
                    return null;
                }
            } else {
                serverParam.setHost(params[0]);
                serverParam.setPort(Integer.valueOf(params[1]));
                serverParam.setProtocol(streamAddr.endsWith("443")?"https":"http");
            }
            Logger.d(TAG, "createServerParam length == 2, parameter: " + serverParam.toString());
        } else if (params.length == 3) {
            if (params[1].startsWith("//")) {
                params[1] = params[1].substring(2);
            }
            serverParam.setHost(params[1]);
            serverParam.setPort(Integer.valueOf(params[2]));
            serverParam.setProtocol(params[0]);
            Logger.d(TAG, "createServerParam length == 3, parameter: " + serverParam.toString());
        } else {
            Logger.e(TAG, "the format of streamAddrs returned by pass-server is invalid");
            return null;
        }
        return serverParam;
    }

    /**
     * This is empty; the work is done in actionPTZControl.
     */
    @Override
    public void run(long l) {
    }
}
