/*
 * Collects incoming bytes in a fixed 1000-byte array and decodes one TLV from its start: a header
 * byte holding type and sequence, a length byte, then that many value bytes. write appends, and
 * once the array is full it drops the oldest byte. read only inspects the contents, so the bytes
 * stay until clear empties the buffer. write, read and clear are synchronized on the instance.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

import java.util.Arrays;

public class FragmentBuffer implements TlvBuffer {
    /**
     * Sizes both arrays; write compares size against this field, not against the array length.
     */
    public static int DEFAULT_CAPACITY = 1000;
    protected final byte[] buffer;
    protected byte[] backBuffer;
    /**
     * Count of valid bytes from index 0; write never lets it exceed DEFAULT_CAPACITY.
     */
    protected int size;

    public FragmentBuffer() {
        buffer = new byte[DEFAULT_CAPACITY];
        backBuffer = new byte[DEFAULT_CAPACITY];
        clear();
    }

    @Override
    public synchronized void write(byte value) {
        // When full, shift moves every byte down one place, the new byte overwrites the last slot,
        // and size stays at capacity.
        if (size == DEFAULT_CAPACITY) {
            shift();
        } else {
            size++;
        }
        buffer[size - 1] = value;
    }

    @Override
    public synchronized Tlv read() {
        try {
            // Null until both header bytes have been written.
            if (size < 2)
                return null;
            // first byte: type (high nibble) and sequence (low nibble), second byte: length
            byte type = (byte) ((buffer[0] & 0xf0) >> 4);
            byte sequence = (byte) (buffer[0] & 0x0f);
            // A length byte above 127 is negative in Java; the allocation in copyRange then
            // throws, and the catch below returns null.
            byte length = buffer[1];
            if (length == 0)
                return new Tlv(type, sequence, length, null);
            // Example: bytes 0x21, 0x03, a, b, c give type 2, sequence 1 and value a, b, c; with
            // only 0x21, 0x03, a, b written, 2 + 3 > 4, so read returns null until c arrives.
            byte[] value = copyRange(2, length);
            if (value == null) {
                return null;
            }
            return new Tlv(type, sequence, length, value);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null when the range reaches past the bytes written so far.
     */
    protected byte[] copyRange(int starting, int length) {
        if (starting + length > size) {
            return null;
        }
        byte[] ret = new byte[length];
        int j = 0;
        for (int i = starting; i < starting + length; i++) {
            if (j < ret.length) {
                ret[j] = buffer[i];
            } else {
                break;
            }
            j++;
        }
        return ret;
    }

    @Override
    public synchronized void clear() {
        Arrays.fill(buffer, (byte) 0);
        size = 0;
    }

    // drops the oldest byte to make room at the end
    public void shift() {
        for (int i = 0; i < size - 1; i++) {
            buffer[i] = buffer[i + 1];
        }
    }
}
