/*
 * Stand-in, not the real thing: the framing that the stand-in of the native protocol library
 * libUnicaProt (ShadowConnect) and the stand-in panel (StandInPanel) speak. The real library's
 * framing, login and ciphers live in the absent .so and can't be read, so this one is our own.
 * It reuses the MVSNet tunnel's frame (Connect.sendHello/readFileName/readFileContent):
 *
 *   0x00, nameLength:u8, name (ASCII), contentLength:int32 big-endian, content (UTF-8)
 *
 * Names used in the panel session:
 *   login.json  app -> panel {"code":C,"user":U,"password":P,"mac":M}
 *               panel -> app {"result":R,"proto":11}   (R is Connect's ResultCode: 0 ok, 8 access denied)
 *   panel.json  one JSON document, either way (panel data pushed to newJSON; sendJsonToPanel's command)
 *   bye.json    either side ends the session ({})
 */
package unicaprot;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

public final class Frame {
    public final String name;
    public final String content;

    public Frame(String name, String content) {
        this.name = name;
        this.content = content;
    }

    public byte[] encode() {
        byte[] n = name.getBytes(StandardCharsets.US_ASCII);
        byte[] c = content.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(6 + n.length + c.length).put((byte) 0).put((byte) n.length).put(n)
                .putInt(c.length).put(c).array();
    }

    public void write(DataOutputStream out) throws IOException {
        out.write(encode());
        out.flush();
    }

    /** Reads one frame, blocking; null at the end of the stream. */
    public static Frame read(DataInputStream in) throws IOException {
        int zero = in.read();
        if (zero < 0) return null;
        if (zero != 0) throw new IOException("bad frame start " + zero);
        byte[] n = new byte[in.readUnsignedByte()];
        in.readFully(n);
        byte[] c = new byte[in.readInt()];
        in.readFully(c);
        return new Frame(new String(n, StandardCharsets.US_ASCII), new String(c, StandardCharsets.UTF_8));
    }

    /** Takes the first whole frame out of the bytes received so far; null while it is incomplete. */
    public static Frame take(ByteArrayOutputStream received) throws IOException {
        ByteBuffer b = ByteBuffer.wrap(received.toByteArray());
        if (b.remaining() < 2) return null;
        if (b.get() != 0) throw new IOException("bad frame start");
        int nameLength = b.get() & 0xFF;
        if (b.remaining() < nameLength + 4) return null;
        byte[] n = new byte[nameLength];
        b.get(n);
        int length = b.getInt();
        if (b.remaining() < length) return null;
        byte[] c = new byte[length];
        b.get(c);
        byte[] rest = new byte[b.remaining()];
        b.get(rest);
        received.reset();
        received.write(rest);
        return new Frame(new String(n, StandardCharsets.US_ASCII), new String(c, StandardCharsets.UTF_8));
    }
}
