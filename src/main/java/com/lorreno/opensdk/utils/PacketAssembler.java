package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Joins the BLE packets PacketWriter's framing splits a message into: assemble gives the whole
 * message once its last (or only) packet arrives, else null.
 */
public class PacketAssembler {
    private static final PacketAssembler instance = new PacketAssembler();
    private final ByteArrayOutputStream message = new ByteArrayOutputStream();

    public static PacketAssembler getInstance() {
        return instance;
    }

    public synchronized byte[] assemble(byte[] packet) {
        if (packet == null || packet.length < 3) {
            return null;
        }
        int flag = packet[0];
        int length = Math.min(((packet[1] & 0xff) << 8) | (packet[2] & 0xff), packet.length - 3);
        byte[] data = Arrays.copyOfRange(packet, 3, 3 + length);
        if (flag == 5) {
            return data;
        }
        if (flag == 1) {
            message.reset();
        }
        message.write(data, 0, data.length);
        if (flag == 4) {
            byte[] whole = message.toByteArray();
            message.reset();
            return whole;
        }
        return null;
    }
}
