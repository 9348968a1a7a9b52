/*
 * Single-method callback, usable as a lambda, that receives each connection status as text.
 */
package listener;

/**
 * Receives the printer connection status reported by the printer service.
 */
public interface ConnectStatusListener {
    void onConnectStatus(String status);
}
