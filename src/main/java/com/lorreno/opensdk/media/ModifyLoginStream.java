/*
 * Turns each address in a set into a ServerParam and passes it, with the device id, to the
 * inherited loginStream, making one call per address. createServerParam splits the address on ':'
 * to fill in host, port and protocol, and returns null for shapes it does not accept. A bad port
 * is caught for each address, so the loop goes on.
 */
package com.lorreno.opensdk.media;

import android.text.TextUtils;

import com.lorreno.common.log.Logger;
import com.lorreno.opensdk.api.client.ServerParam;

import java.util.HashSet;
import java.util.Iterator;

public class ModifyLoginStream extends RunnableRest {
    private static final String TAG = "ModifyLoginStream";

    public void actionLoginStream(HashSet<String> dss, String deviceId){
        Logger.d(TAG, "actionLoginStream streamAddrs" + dss);
        // A null or empty set returns without any loginStream call.
        if (null == dss || dss.size() == 0) {
            return;
        }

        Iterator<String> it = dss.iterator();
        while (it.hasNext()) {
            String addr = it.next();
            ServerParam serverParam;
            // Integer.valueOf throws NumberFormatException on a non-numeric port such as "h:abc".
            // Catching it here lets the remaining addresses still be tried.
            try {
                serverParam = createServerParam(addr);
            } catch (NumberFormatException e) {
                Logger.e(TAG, "invalid port in streamAddr: " + addr);
                serverParam = null;
            }
            // This runs for every address, including when serverParam is null because of an empty
            // address, an unaccepted format or a bad port.
            super.loginStream(serverParam, deviceId);
        }
    }

    // Accepts "host", "proto://host", "host:port" or "proto://host:port".
    private ServerParam createServerParam(String streamAddr) {
        if (TextUtils.isEmpty(streamAddr)) {
            return null;
        }

        String[] params = streamAddr.split(":");
        ServerParam serverParam = new ServerParam();
        // An address with no colon, such as "h", becomes http on port 80. split drops trailing
        // empty parts, so "h:" also lands here.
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
                // The protocol is chosen from how the whole string ends, so "h:8443" ends in 443
                // and becomes https on port 8443.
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

    @Override
    public void run(long l) {
    }
}
