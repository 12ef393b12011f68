/*
 * Reports whether Connection.connect established the link or failed.
 */
package app.lormetro.request;

public interface ConnectionCallback {
    void onFailure();

    void onConnected();
}
