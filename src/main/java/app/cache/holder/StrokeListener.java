package app.cache.holder;

import app.ink.model.PenInfo;

import java.util.List;

/**
 * stroke listener
 */
public interface StrokeListener {
    /**
     * on stroke change
     * @param listener page stroke listener
     * @param strokes strokes
     */
    void onStrokeUpdate(boolean dotsChanged, PageStrokeListener listener,List<PenInfo> strokes);
}
