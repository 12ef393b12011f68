/*
 * Link to a device that sends TLVs with a per-send callback and reports received TLVs and link
 * loss to listeners; RequestQueue sets both listeners, then calls init before connect.
 */
package app.lormetro.request;

import android.content.Context;

import it.cybenex.controldevicelibrary.lormetro.Tlv;

public interface Connection {

    void setTlvListener(TlvListener tlvListener);

    void setDisconnectCallback(ConnectionLostListener connectionLostListener);

    void init(Context context);

    String getAddress();

    void disconnect();

    void connect(Context context, DeviceInfo deviceInfo, ConnectionCallback connectionCallback);

    void send(Tlv tlv, ResponseCallback responseCallback);

    boolean isConnected();
}
