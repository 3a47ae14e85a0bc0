/*
 * Steps in the order SyncFsm visits them, returning to WAITING afterwards.
 */
package com.elberex.core.services.synchronization.fsm;

/**
 * The steps of a synchronization: idle, sending the device's changes, fetching what the server
 * has, storing it.
 */
public enum SyncFsmState {
    WAITING,
    SENDING,
    RECEIVING,
    SAVING
}
