package com.galvero.pen;

/**
 * Decodes what one pen model sends and answers it.
 */
public abstract class BasePenProcessor {
    /**
     * Number of dots held in the pen memory, as last reported by the pen.
     */
    public int dotsMemoryOffset;

    public abstract IAFConnectionHandle getConnectionHandle();

    public abstract void onReset();

    public abstract boolean requestOfflineData(int offset, long count);
}
