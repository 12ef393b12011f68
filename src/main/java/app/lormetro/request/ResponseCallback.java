/*
 * Outcome of one send: onResponse with a TLV, or onError.
 */
package app.lormetro.request;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public interface ResponseCallback {
    void onResponse(Tlv tlv);

    void onError();
}
