/*
 * Gson-mapped stroke record. Each field's JSON key is set by @SerializedName, so renaming a field
 * does not change the JSON, but changing a key string does. Gson reads and writes the fields
 * directly, bypassing getters, so dotArray can still be null after deserialization when the key is
 * absent.
 */
package com.lanritix.blepen.bean;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class StrokeInfo {
    @SerializedName("4stroke-start-time-ms")
    public long strokeStartrTimeMS;
    @SerializedName("1stroke-start-time-s")
    public long strokeStartrTimeS;
    @SerializedName("xy-dot-array")
    public List<StrokeXYInfo> dotArray;
    @SerializedName("stroke-sequence")
    public int strokeSequence;
    @SerializedName("pen-stroke-seq")
    public int penStrokeSeq;
    @SerializedName("b-history-stroke")
    public boolean isHistoryStroke;
    @SerializedName("code-page")
    public int codePage;
    /**
     * Boxed so the value can be absent; by default Gson omits null fields when serializing.
     */
    @SerializedName("number-history-stroke")
    public Integer numberHistoryStroke;

    public StrokeInfo() {
    }

    /**
     * Sets only the two start times; the other fields keep their defaults.
     */
    public StrokeInfo(long strokeStartrTimeMS, long strokeStartrTimeS) {
        this.strokeStartrTimeMS = strokeStartrTimeMS;
        this.strokeStartrTimeS = strokeStartrTimeS;
    }

    public int getCodePage() {
        return codePage;
    }

    public List<StrokeXYInfo> getDotArray() {
        // Lazily creates the list so callers never receive null.
        if (dotArray == null){
            dotArray = new ArrayList<>();
        }
        return dotArray;
    }

    public Integer getNumberHistoryStroke() {
        return numberHistoryStroke;
    }

    public int getPenStrokeSeq() {
        return penStrokeSeq;
    }

    public int getStrokeSequence() {
        return strokeSequence;
    }

    public long getStrokeStartrTimeMS() {
        return strokeStartrTimeMS;
    }

    public long getStrokeStartrTimeS() {
        return strokeStartrTimeS;
    }

    public boolean isHistoryStroke() {
        return isHistoryStroke;
    }

    public void setCodePage(int codePage) {
        this.codePage = codePage;
    }

    public void setDotArray(List<StrokeXYInfo> dotArray) {
        this.dotArray = dotArray;
    }

    public void setHistoryStroke(boolean historyStroke) {
        isHistoryStroke = historyStroke;
    }

    public void setNumberHistoryStroke(Integer numberHistoryStroke) {
        this.numberHistoryStroke = numberHistoryStroke;
    }

    public void setPenStrokeSeq(int penStrokeSeq) {
        this.penStrokeSeq = penStrokeSeq;
    }

    public void setStrokeSequence(int strokeSequence) {
        this.strokeSequence = strokeSequence;
    }

    public void setStrokeStartrTimeMS(long strokeStartrTimeMS) {
        this.strokeStartrTimeMS = strokeStartrTimeMS;
    }

    public void setStrokeStartrTimeS(long strokeStartrTimeS) {
        this.strokeStartrTimeS = strokeStartrTimeS;
    }
}
