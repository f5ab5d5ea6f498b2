/*
 * The three outcomes of a load: in progress, succeeded or failed.
 */
package app.load.state;

public enum LoadState {
    LOADING, SUCCESS, ERROR;

    LoadState() {
    }
}
