package com.galvero.pen;

/**
 * Size of one printed book in raw paper units, for the pages pageFrom to pageTo.
 */
public class PaperSize {
    public int width;
    public int height;
    public int pageFrom;
    public int pageTo;
    public int bookNum;

    public boolean contains(int page) {
        return page >= pageFrom && page <= pageTo;
    }
}
