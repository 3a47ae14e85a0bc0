/*
 * Supplies the per-run data and the three step bodies that SyncFsm calls in order: send, receive,
 * save.
 */
package com.elberex.core.services.synchronization.fsm;

/**
 * The work of each step of a {@link SyncFsm} over its data {@code S}: a step that throws ends the
 * synchronization with {@link #onError}.
 */
public interface StateHandler<S> {
    /** The data of a new synchronization. */
    S createState();

    /**
     * Throwing here skips receive and save.
     */
    void sendData(S state) throws Exception;

    void receiveData(S state) throws Exception;

    void saveData(S state) throws Exception;

    /** Every step went through. */
    void onEnd(S state);

    void onError(Exception e);
}
