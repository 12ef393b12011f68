/*
 * Converts a TLV into its byte form.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public interface TlvEncoder {
    byte[] encode(Tlv tlv);
}
