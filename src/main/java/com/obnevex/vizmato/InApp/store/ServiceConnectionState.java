/*
 * Connection states: restart unless already connecting, connect from unset or failed, disconnect
 * from any state but unset.
 */
package com.obnevex.vizmato.InApp.store;

enum ServiceConnectionState {
    UN_INITIALIZED, CONNECTING, CONNECTED, FAILED;

    boolean shouldRestartConnection() {
        return this != CONNECTING;
    }
    boolean shouldConnect() {
        return this == UN_INITIALIZED || this == FAILED;
    }
    boolean shouldDisconnect() {
        return this != UN_INITIALIZED;
    }
}
