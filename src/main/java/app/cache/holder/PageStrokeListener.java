/*
 * Callback interface that receives a page id together with one pen stroke.
 */
package app.cache.holder;

import app.ink.model.PenInfo;

/**
 * 获取当前笔迹对应的pageId
 */
public interface PageStrokeListener {
    void onPageStroke(String pageId,PenInfo stroke);
}
