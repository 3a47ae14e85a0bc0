/*
 * Guards synchronization so that only one run is active at a time, and publishes each step change
 * to an optional listener. Checking for WAITING and claiming the run happen together under the
 * lock. The handler's steps then run outside the lock, on the caller's thread.
 */
package com.elberex.core.services.synchronization.fsm;

/**
 * Runs a synchronization through its steps ({@link SyncFsmState}) with a {@link StateHandler}:
 * {@link #process} sends, receives and saves on the calling thread and comes back to WAITING,
 * telling the handler how it ended. A call while one runs does nothing. The state change listener
 * hears each step.
 *
 * @param <S> the data a synchronization carries from step to step
 */
public class SyncFsm<S> {

    /** Told of each change of step. */
    public interface StateChangeListener {
        void onStateChanged(SyncFsmState oldState, SyncFsmState newState);
    }

    private final StateHandler<S> handler;
    /**
     * Volatile so other threads reading getCurrentState see the step the running thread set.
     */
    private volatile SyncFsmState currentState = SyncFsmState.WAITING;
    private volatile StateChangeListener stateChangeListener;

    public SyncFsm(StateHandler<S> handler) {
        this.handler = handler;
    }

    public SyncFsmState getCurrentState() {
        return currentState;
    }

    public void setStateChangeListener(StateChangeListener listener) {
        stateChangeListener = listener;
    }

    public void process() {
        synchronized (this) {
            if (currentState != SyncFsmState.WAITING) {
                return;
            }
            setState(SyncFsmState.SENDING);
        }
        S state = handler.createState();
        try {
            handler.sendData(state);
            setState(SyncFsmState.RECEIVING);
            handler.receiveData(state);
            setState(SyncFsmState.SAVING);
            handler.saveData(state);
        } catch (Exception e) {
            // State returns to WAITING before onError and onEnd, so a handler may start a new run
            // from either callback.
            setState(SyncFsmState.WAITING);
            handler.onError(e);
            return;
        }
        setState(SyncFsmState.WAITING);
        handler.onEnd(state);
    }

    private void setState(SyncFsmState state) {
        SyncFsmState old = currentState;
        currentState = state;
        // Read once into a local so a concurrent setStateChangeListener cannot swap or clear it
        // between the null check and the call.
        StateChangeListener listener = stateChangeListener;
        if (listener != null) {
            listener.onStateChanged(old, state);
        }
    }
}
