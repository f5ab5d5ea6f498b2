/*
 * Pairs one PaperInfo with one XYInfo so a dot travels with the paper it belongs to; both are held
 * by reference, and toString nests each part's own toString output.
 */
package com.lanritix.blepen.decode;

public class PaperXYInfo {
    public PaperInfo paperInfo;
    public XYInfo xyInfo;

    public PaperXYInfo(PaperInfo paperInfo, XYInfo xyInfo) {
        this.paperInfo = paperInfo;
        this.xyInfo = xyInfo;
    }

    public PaperInfo getPaperInfo() {
        return paperInfo;
    }

    public XYInfo getXyInfo() {
        return xyInfo;
    }

    public void setPaperInfo(PaperInfo paperInfo) {
        this.paperInfo = paperInfo;
    }

    public void setXyInfo(XYInfo xyInfo) {
        this.xyInfo = xyInfo;
    }

    @Override
    public String toString() {
        return "PaperXYInfo{" +
                "paperInfo=" + paperInfo +
                ", xyInfo=" + xyInfo +
                '}';
    }
}
