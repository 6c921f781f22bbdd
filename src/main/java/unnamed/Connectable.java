/*
 * Contract for objects that report whether they are connected and expose their current proxy
 * state.
 */
package unnamed;

public interface Connectable {
    boolean isConnected();

    ProxyState getStatus();
}
