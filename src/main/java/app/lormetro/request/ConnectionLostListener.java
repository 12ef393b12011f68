/*
 * One-method listener that GattConnection.setDisconnectCallback hooks to BleManager's disconnect
 * notification.
 */
package app.lormetro.request;

/**
 * Called by a Connection when the link to the device is lost.
 */
public interface ConnectionLostListener {
    void onConnectionLost();
}
