package com.lanritix.blepen.format.bean;

import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.XYInfo;

/**
 * 一个解码后的点转成 weldadex 点格式：坐标拆成整数部分和百分位部分（毫米），
 * 本子用纸张 id，页码用逻辑页码，type 为点状态的序号（0 按下，1 移动，2 抬起）
 */
public class WeldadexBean {
    public String bookID;
    public int pageID;
    /**
     * 本协议不上报笔的角度，保持 0
     */
    public float angle;
    public int x;
    public int fx;
    public int y;
    public int fy;
    public long timelong;
    public int type;

    public WeldadexBean(PaperXYInfo paperXYInfo) {
        PaperInfo paperInfo = paperXYInfo.getPaperInfo();
        XYInfo xyInfo = paperXYInfo.getXyInfo();
        // Without decoding there is no paper, and the book stays unset.
        bookID = paperInfo == null ? null : paperInfo.getUserAppliedPaperId();
        pageID = xyInfo.getPage();
        x = (int) xyInfo.getX();
        fx = Math.round((xyInfo.getX() - x) * 100);
        y = (int) xyInfo.getY();
        fy = Math.round((xyInfo.getY() - y) * 100);
        timelong = xyInfo.getTime();
        type = xyInfo.getDotStatus().ordinal();
    }
}
