/*
 * Receives each TLV the connection delivers; RequestQueue routes these to onTlvReceived.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public interface TlvListener {
    void onTlv(Tlv tlv);
}
