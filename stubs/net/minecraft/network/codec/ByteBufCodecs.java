// Stand-in for Minecraft's ByteBufCodecs: stream codecs for plain values over a netty ByteBuf.
package net.minecraft.network.codec;

import io.netty.buffer.ByteBuf;
import java.nio.charset.StandardCharsets;

public final class ByteBufCodecs {
    public static final StreamCodec<ByteBuf, Boolean> BOOL = StreamCodec.of(ByteBuf::writeBoolean, ByteBuf::readBoolean);
    public static final StreamCodec<ByteBuf, Integer> INT = StreamCodec.of(ByteBuf::writeInt, ByteBuf::readInt);
    public static final StreamCodec<ByteBuf, Integer> VAR_INT = StreamCodec.of(
            (buf, v) -> writeVarLong(buf, v & 0xFFFFFFFFL), buf -> (int) readVarLong(buf, 5));
    public static final StreamCodec<ByteBuf, Long> VAR_LONG = StreamCodec.of(
            ByteBufCodecs::writeVarLong, buf -> readVarLong(buf, 10));
    /** Byte length as a VarInt, then the UTF-8 bytes. */
    public static final StreamCodec<ByteBuf, String> STRING_UTF8 = StreamCodec.of((buf, s) -> {
        byte[] bytes = s.getBytes(StandardCharsets.UTF_8);
        writeVarLong(buf, bytes.length);
        buf.writeBytes(bytes);
    }, buf -> {
        // No length limit is checked here; Minecraft's STRING_UTF8 rejects strings over 32767
        // characters.
        byte[] bytes = new byte[(int) readVarLong(buf, 5)];
        buf.readBytes(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    });

    private ByteBufCodecs() {}

    /** Seven bits per byte, low bits first, high bit set while more bytes follow. */
    private static void writeVarLong(ByteBuf buf, long v) {
        while ((v & ~0x7FL) != 0) {
            buf.writeByte((int) (v & 0x7F) | 0x80);
            v >>>= 7;
        }
        buf.writeByte((int) v);
    }

    private static long readVarLong(ByteBuf buf, int maxBytes) {
        long v = 0;
        for (int i = 0; ; i++) {
            if (i >= maxBytes) throw new IllegalStateException("VarInt too big");
            byte b = buf.readByte();
            v |= (long) (b & 0x7F) << (7 * i);
            if ((b & 0x80) == 0) return v;
        }
    }
}
