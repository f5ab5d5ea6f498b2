/*
 * Abstract base for one pen connection. Subclasses implement connecting, disconnecting, status
 * queries and offline-data requests. The base keeps the pen's PenInfo, the PenCallback that events
 * go to, and the last stored ConnectionState.
 */
package app.pen.base;

import app.pen.callback.PenCallback;
import app.ink.model.PenInfo;
import app.pen.scanner.model.ConnectionState;

public abstract class PenDevice {
    public PenCallback callback;
    public PenInfo info;
    public ConnectionState state;

    public abstract void requestOfflineData();

    public abstract void clearOfflineData();

    public abstract void disconnect();

    public abstract ConnectionState queryState();

    /**
     * Returns the stored state, which changes only through setState; queryState is the separate
     * abstract hook left to subclasses.
     */
    public final ConnectionState getState() {
        return this.state;
    }

    public final PenCallback getCallback() {
        return this.callback;
    }

    public abstract boolean connect();

    public abstract void requestStatus();

    public final PenInfo getInfo() {
        return this.info;
    }

    public final void setInfo(PenInfo info) {
        this.info = info;
    }

    public final void setState(ConnectionState state) {
        this.state = state;
    }

    public final void setCallback(PenCallback callback) {
        this.callback = callback;
    }

    /**
     * A new device starts DISCONNECTED; info and callback stay null until their setters run.
     */
    public PenDevice() {
        this.state = ConnectionState.DISCONNECTED;
    }
}
