/*
 * Reports connectivity at the moment of each call; nothing is cached here.
 */
package com.elberex.core.services.network;

/** Whether the device is online now. Java, so that Kotlin callers may read it as a property. */
public interface NetworkStateProvider {
    boolean isConnected();
}
