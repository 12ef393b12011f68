/*
 * Accumulates incoming bytes one at a time and decodes a TLV from them.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public interface TlvBuffer {
    void write(byte b);

    Tlv read();

    void clear();
}
