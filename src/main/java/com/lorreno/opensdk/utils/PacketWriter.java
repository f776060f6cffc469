package com.lorreno.opensdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Writes one BLE packet: a flag byte (1 first, 2 middle, 4 last of a split message, 5 a whole one),
 * the data's length as two bytes, then the data.
 */
public class PacketWriter {
    public static void writePacket(ByteArrayOutputStream buffer, DataOutputStream out, int flag, byte[] data)
            throws IOException {
        out.writeByte(flag);
        out.writeShort(data.length);
        out.write(data);
        out.flush();
    }
}
