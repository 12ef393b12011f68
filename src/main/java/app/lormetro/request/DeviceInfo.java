/*
 * Supplies the address that GattConnection.connect hands to BleManager; BleDevice implements it.
 */
package app.lormetro.request;

/**
 * The device a Connection connects to, by its address.
 */
public interface DeviceInfo {
    String getAddress();
}
