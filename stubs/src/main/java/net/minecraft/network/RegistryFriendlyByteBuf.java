// Stand-in for Minecraft's RegistryFriendlyByteBuf: a growable byte buffer with a read index.
package net.minecraft.network;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class RegistryFriendlyByteBuf {
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private int readIndex;

    public RegistryFriendlyByteBuf() {
    }

    public RegistryFriendlyByteBuf(byte[] bytes) {
        written.writeBytes(bytes);
    }

    public void writeBytes(byte[] bytes) {
        written.writeBytes(bytes);
    }

    public void readBytes(byte[] into) {
        if (into.length > readableBytes()) throw new IndexOutOfBoundsException("readBytes: " + into.length + " > " + readableBytes());
        System.arraycopy(written.toByteArray(), readIndex, into, 0, into.length);
        readIndex += into.length;
    }

    public int readableBytes() {
        return written.size() - readIndex;
    }

    public byte[] array() {
        // Returns a copy of only the unread bytes; Netty's array() gives the whole backing array
        // and ignores the read index.
        return Arrays.copyOfRange(written.toByteArray(), readIndex, written.size());
    }
}
