/*
 * Holds one replaceable StrokeListener in a public field, which its getter and setter also expose.
 */
package app.cache.holder;

/**
 * 笔迹监听持有类
 */
public class StateHolder {
    public StrokeListener listener;

    public void setListener(StrokeListener listener) {
        this.listener = listener;
    }

    public StrokeListener getListener() {
        return listener;
    }
}
