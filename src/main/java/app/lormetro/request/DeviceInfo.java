package app.lormetro.request;

/**
 * The device a Connection connects to; getText is its address.
 */
public interface DeviceInfo {
    String getText();
}
