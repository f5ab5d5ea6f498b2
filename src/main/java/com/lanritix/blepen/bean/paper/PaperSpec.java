/*
 * Maps a raw pen coordinate to a notebook, a page inside that notebook and a position on the page.
 * Each PaperSpec binds one RealPage from PAPER and the PaperDivide for that page's paper type from
 * DIVIDES. It finds them either from a printed page number or from a paper type plus an absolute
 * page. getPaperXYInfo then splits the point into a grid block, turns the block into an absolute
 * page, asks NoteBookSpec for the owning notebook and builds the result. RealPage, LogicPage and
 * PaperDivide are Parcelable holders that write and read their fields in a fixed order.
 */
package com.lanritix.blepen.bean.paper;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritix.blepen.bean.DotStatus;
import com.lanritix.blepen.bean.PointInfo;
import com.lanritix.blepen.cmd.BleHCUtil;
import com.lanritix.blepen.decode.PaperInfo;
import com.lanritix.blepen.decode.PaperXYInfo;
import com.lanritix.blepen.decode.XYInfo;
import com.lanritix.blepen.exception.UnSupportedPaperSpecException;

import java.math.BigDecimal;
import java.util.HashSet;
import java.util.Set;

/**
 * 描述一个实际页码到逻辑页码的映射关系
 * 例如第一页，对应逻辑页码为起始页1，A4六阶第9页，阶数为1 等等
 */
public  class  PaperSpec implements Parcelable {
    //通过这个来识别哪个页码，属于哪个逻辑页码，然后转换所在哪个页码里
    public PaperSpec.RealPage realPage;
    /**
     * No constructor here sets it and it is not parcelled, so it stays null until setLogicPage
     * runs.
     */
    public LogicPage logicPage;
    public PaperSpec.PaperDivide paperDivide;
    public static final int TYPE_A4 = 1;
    public static final int TYPE_A5 = 2;
    public static final int TYPE_A4_T = 3; //A4T型的
    public static final int TYPE_SO = 4;
    /**
     * Each entry is (printed page, paper type, pageIdx). For type 1, pageIdx 1–14 sits on pages
     * 1–14 and 15–23 on pages 21–29. Type 2 uses pages 15–18, type 3 pages 19–20 and type 4 page
     * 30. Printed pages are unique, and so is every type-and-pageIdx pair, so each lookup below
     * finds at most one entry. The set iterates in no fixed order.
     */
    public static final Set<RealPage> PAPER = new HashSet<RealPage>(){{
        add(new RealPage(1,1,1));
        add(new RealPage(2,1,2));
        add(new RealPage(3,1,3));
        add(new RealPage(4,1,4));
        add(new RealPage(5,1,5));
        add(new RealPage(6,1,6));
        add(new RealPage(7,1,7));
        add(new RealPage(8,1,8));
        add(new RealPage(9,1,9));
        add(new RealPage(10,1,10));
        add(new RealPage(11,1,11));
        add(new RealPage(12,1,12));
        add(new RealPage(13,1,13));
        add(new RealPage(14,1,14));
        add(new RealPage(15,2,1));
        add(new RealPage(16,2,2));
        add(new RealPage(17,2,3));
        add(new RealPage(18,2,4));
        add(new RealPage(19,3,1));
        add(new RealPage(20,3,2));
        add(new RealPage(21,1,15));
        add(new RealPage(22,1,16));
        add(new RealPage(23,1,17));
        add(new RealPage(24,1,18));
        add(new RealPage(25,1,19));
        add(new RealPage(26,1,20));
        add(new RealPage(27,1,21));
        add(new RealPage(28,1,22));
        add(new RealPage(29,1,23));
        add(new RealPage(30,4,1));
    }};

    /**
     * Arguments are width, height, rowNum, columnNum, paperType. rowNum × columnNum is the number
     * of absolute pages per pageIdx: 54 for types 1 and 3, 117 for type 2, 5400 for type 4.
     */
    public static final Set<PaperDivide> DIVIDES = new HashSet<PaperDivide>(){{
        add(new PaperDivide(210F,297F,9,6,1));
        add(new PaperDivide(148F,210F,13,9,2));
        add(new PaperDivide(297F,210F,6,9,3));
        add(new PaperDivide(30F,20F,60,90,4));
    }};


    /**
     * The loops do not break, so a later match would overwrite an earlier one; unique keys keep
     * that to one match. Throws if the page is not in PAPER or its type has no divide, so an
     * instance built here has both fields set.
     */
    public PaperSpec(int page) throws UnSupportedPaperSpecException {
        for(PaperSpec.RealPage realPage : PAPER){
            if(realPage.getPage() == page){
                this.realPage = realPage;
            }
        }
        if(this.realPage == null){
            throw  new UnSupportedPaperSpecException(page);
        }
        for(PaperSpec.PaperDivide paperDivide : DIVIDES){
            if(paperDivide.getPaperType() == this.realPage.getPagerType()){
                this.paperDivide = paperDivide;
            }
        }
        if(this.paperDivide == null){
            throw  new UnSupportedPaperSpecException(page);
        }
    }

    /**
     * Works back from an absolute page. It resolves the divide first because its grid size is
     * needed to compute pageIdx, then picks the RealPage with that type and pageIdx.
     */
    public PaperSpec(int paperType,int page) throws UnSupportedPaperSpecException {
        //计算出这个阶数
        for(PaperSpec.PaperDivide paperDivide : DIVIDES){
            if(paperDivide.getPaperType() == paperType){
                this.paperDivide = paperDivide;
            }
        }
        if(this.paperDivide == null){
            throw  new UnSupportedPaperSpecException(page,paperType);
        }
        int columnNum = this.getPaperDivide().getColumnNum();
        int rowNum = this.getPaperDivide().getRowNum();
        // Float division followed by a ceiling maps pages 1..n to pageIdx 1, n+1..2n to 2, and so
        // on, where n is columnNum × rowNum. Example: type 1 and page 100 give ceil(100/54) = 2,
        // which selects printed page 2. Page 0 gives 0, no entry matches and the constructor
        // throws.
        int num = (int) Math.ceil((float)page/(columnNum*rowNum));
        System.out.println(num);
        for(PaperSpec.RealPage realPage : PAPER){
            if(realPage.getPagerType() == paperType && realPage.getPageIdx() == num){
                this.realPage = realPage;
            }
        }
        if(this.realPage == null){
            throw  new UnSupportedPaperSpecException(page,paperType);
        }
    }
    /**
     * Reads realPage and then paperDivide, in the order writeToParcel writes them.
     */
    public PaperSpec(Parcel in) {
        realPage = in.readParcelable(RealPage.class.getClassLoader());
        paperDivide = in.readParcelable(PaperDivide.class.getClassLoader());
    }

    public PaperDivide getPaperDivide() {
        return paperDivide;
    }

    public RealPage getRealPage() {
        return realPage;
    }

    public PaperSpec.LogicPage getLogicPage() {
        return logicPage;
    }

    public void setPaperDivide(PaperDivide paperDivide) {
        this.paperDivide = paperDivide;
    }

    public void setLogicPage(PaperSpec.LogicPage logicPage) {
        this.logicPage = logicPage;
    }

    public void setRealPage(PaperSpec.RealPage realPage) {
        this.realPage = realPage;
    }

    /**
     * Converts millimetres to whole pixels at the given dpi, rounding down; the 25.4 literal makes
     * the division run in double. Example: 600 dpi and 210 mm give floor(4960.63) = 4960.
     */
    public static double mmtoPx(int dpi,float mm){
        return  Math.floor(dpi*(mm/25.4));
    }


    /**
     * 根据点坐标算出所在笔记簿、页码及页内坐标
     */
    public PaperXYInfo getPaperXYInfo(PointInfo pointInfo) throws UnSupportedPaperSpecException {
        float px = pointInfo.getX();
        float py = pointInfo.getY();
        // Dividing by 32 and rounding up gives a 1-based code-cell index. Dividing that by the
        // cells per block (getCodeNumX/Y) and rounding up gives the 1-based block column partX and
        // block row partY.
        float  codexX = (float) Math.ceil(px/32);
        float  codexY = (float) Math.ceil(py/32);
        int  partX =  (int) Math.ceil(codexX/this.getPaperDivide().getCodeNumX());
        int partY =   (int)Math.ceil(codexY/this.getPaperDivide().getCodeNumY());
        // Absolute page = partX + (pageIdx − 1) × blocks per sheet + (partY − 1) × rowNum. Example
        // on type-1 printed page 1 (111 × 156 cells per block): px 4000 and py 6000 give cells 125
        // and 188, partX 2 and partY 2, so the page is 2 + 0 + 9 = 11.
        int pageIdx = partX+
                ((this.getRealPage().getPageIdx()-1)*(this.getPaperDivide().getColumnNum()*this.getPaperDivide().getRowNum()))+((partY-1)*this.paperDivide.getRowNum());
        // Throws if the absolute page is in no notebook range of this type; in the example, page
        // 11 falls in the 1–50 entry.
        NoteBookSpec noteBookSpec = NoteBookSpec.getNoteBookSepc(pageIdx,this.getPaperDivide().getPaperType());
        // The remainders are the offsets inside the current block in raw units. With 111 cells the
        // period is 3552, so px 4000 leaves hx 448.
        float hx = (px%(this.getPaperDivide().getCodeNumX()*32));
        float hy = (py%(this.getPaperDivide().getCodeNumY()*32));
        // Cells × 1.905, rounded half-up to two decimals. 1.905 equals 45 × 25.4 / 600, the
        // per-cell step getCodeNumX uses, so the offset is on the same scale as width and height.
        // In the example, 448/32 = 14 cells give 26.67.
        double   _cx = new BigDecimal((hx/32)*(1.905F)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();;
        double _cy = new BigDecimal((hy/32)*(1.905F)).setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();;
        // A zero remainder lies on a block's closing edge, which the ceilings above give to the
        // earlier block, so the far edge is reported. Example: px 3552 gives partX 1 and x = width
        // 210, not 0.
        if(hx==0){
            _cx = this.getPaperDivide().getWidth();
        }
        if(hy==0){
            _cy = this.getPaperDivide().getHeight();
        }
        // The page passed here is 1-based within the notebook: pageIdx − startPage + 1, which is
        // 11 in the example. The point's own page, status, pressure and time pass through
        // unchanged.
        XYInfo xyInfo1 = new XYInfo((float) _cx,(float) _cy,px,py,
                pageIdx-noteBookSpec.getStartPage()+1,
                pointInfo.getPage(),
                pointInfo.getDotStatus(),pointInfo.getPressureValue(),pointInfo.getTime());
        PaperInfo paperInfo = new PaperInfo();
        // The paper id is the notebook id passed through BleHCUtil.MD5; the page range and the
        // name come from the matched NoteBookSpec.
        paperInfo.setUserAppliedPaperId(BleHCUtil.MD5(noteBookSpec.getId()));
        paperInfo.setPageIdxBegin(noteBookSpec.getStartPage());
        paperInfo.setPageIdxEnd(noteBookSpec.getEndPage());
        paperInfo.setPaperSpecName(noteBookSpec.getName());
        paperInfo.setLocalPaper(true);
        return   new PaperXYInfo(paperInfo,xyInfo1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(realPage, flags);
        dest.writeParcelable(paperDivide, flags);
    }

    public static Set<PaperDivide> getDIVIDES() {
        return DIVIDES;
    }

    public static Set<RealPage> getPAPER() {
        return PAPER;
    }

    /**
     * Returns null when no divide has this type; the types in the table are unique, so the
     * iteration order does not change the result.
     */
    public static PaperDivide getPaperDivide(int paperType) {
        for (PaperDivide paperDivide : DIVIDES){
            if(paperDivide.getPaperType() == paperType){
                return  paperDivide;
            }
        }
        return  null;
    }

    public static final Creator<PaperSpec> CREATOR = new Creator<PaperSpec>() {
        @Override
        public PaperSpec createFromParcel(Parcel in) {
            return new PaperSpec(in);
        }

        @Override
        public PaperSpec[] newArray(int size) {
            return new PaperSpec[size];
        }
    };


    /**
     * 实际页码
     */
    public  static class RealPage implements Parcelable{
        /**
         * page is matched by PaperSpec(int), pagerType selects the PaperDivide, and pageIdx
         * offsets absolute pages by whole sheets.
         */
        public int page; //对应实际页码
        public  int pagerType ;// 纸张类型
        public  int pageIdx ;//真实阶段数量

        public RealPage(int page, int pagerType, int pageIdx) {
            this.page = page;
            this.pagerType = pagerType;
            this.pageIdx = pageIdx;
        }

        public RealPage(Parcel in) {
            page = in.readInt();
            pagerType = in.readInt();
            pageIdx = in.readInt();
        }

        public static final Creator<RealPage> CREATOR = new Creator<RealPage>() {
            @Override
            public RealPage createFromParcel(Parcel in) {
                return new RealPage(in);
            }

            @Override
            public RealPage[] newArray(int size) {
                return new RealPage[size];
            }
        };

        public int getPage() {
            return page;
        }

        public int getPagerType() {
            return pagerType;
        }

        public int getPageIdx() {
            return pageIdx;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public void setPagerType(int pagerType) {
            this.pagerType = pagerType;
        }

        public void setPageIdx(int pageIdx) {
            this.pageIdx = pageIdx;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(page);
            dest.writeInt(pagerType);
            dest.writeInt(pageIdx);
        }
    }

    /**
     * 逻辑页码
     */
    public  static  class LogicPage implements Parcelable{
        public float x;
        public  float y;
        public  int page;
        public  String id; //笔记簿ID
        public NoteBookSpec noteBookSpec; //笔记簿规格
        public float originalX; //原始x坐标
        public float originalY; //原始y坐标
        public int originalPage; //原始的形状，针对于双页
        public DotStatus dotStatus; //状态 START 落笔（红色一步存储）  ENDPRESSMOVE拿起来（蓝色一步存储），   这两者有顺序关系，那么如果一个连续点，xy都没有变化
        //那么就认为拿起来了
        public int pressureValue;//压感值，暂时不用处理
        /**
         * Reads the fields in writeToParcel's order. pressureValue is not parcelled, so it comes
         * back 0.
         */
        public LogicPage(Parcel in) {
            x = in.readFloat();
            y = in.readFloat();
            originalX = in.readFloat();
            originalY = in.readFloat();
            page = in.readInt();
            originalPage = in.readInt();
            id = in.readString();
            noteBookSpec = in.readParcelable(NoteBookSpec.class.getClassLoader());
            int tmpStatus = in.readInt();
            // -1 stands for a null status. Any other value indexes DotStatus.values(), so
            // reordering that enum changes how existing parcels decode.
            dotStatus = tmpStatus == -1 ? null :DotStatus.values()[tmpStatus];
        }

        /**
         * Sets only the original values; x, y, page, id and noteBookSpec stay at their defaults
         * until the setters run.
         */
        public LogicPage(float originalX, float originalY, int originalPage) {
            this.originalX = originalX;
            this.originalY = originalY;
            this.originalPage = originalPage;
        }

        public static final Creator<LogicPage> CREATOR = new Creator<LogicPage>() {
            @Override
            public LogicPage createFromParcel(Parcel in) {
                return new LogicPage(in);
            }

            @Override
            public LogicPage[] newArray(int size) {
                return new LogicPage[size];
            }
        };

        public NoteBookSpec getNoteBookSpec() {
            return noteBookSpec;
        }

        public void setNoteBookSpec(NoteBookSpec noteBookSpec) {
            this.noteBookSpec = noteBookSpec;
        }

        public LogicPage(float x, float y, int page, String id, NoteBookSpec noteBookSpec) {
            this.x = x;
            this.y = y;
            this.page = page;
            this.id = id;
            this.noteBookSpec = noteBookSpec;
        }

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public int getPage() {
            return page;
        }

        public String getId() {
            return id;
        }

        public void setX(float x) {
            this.x = x;
        }

        public void setY(float y) {
            this.y = y;
        }

        public void setPage(int page) {
            this.page = page;
        }

        public float getOriginalX() {
            return originalX;
        }

        public void setOriginalX(float originalX) {
            this.originalX = originalX;
        }

        public float getOriginalY() {
            return originalY;
        }

        public void setOriginalY(float originalY) {
            this.originalY = originalY;
        }

        public int getOriginalPage() {
            return originalPage;
        }

        public void setOriginalPage(int originalPage) {
            this.originalPage = originalPage;
        }

        public DotStatus getDotStatus() {
            return dotStatus;
        }

        public void setDotStatus(DotStatus dotStatus) {
            this.dotStatus = dotStatus;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPressureValue() {
            return pressureValue;
        }

        public void setPressureValue(int pressureValue) {
            this.pressureValue = pressureValue;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(x);
            dest.writeFloat(y);
            dest.writeFloat(originalX);
            dest.writeFloat(originalY);
            dest.writeInt(page);
            dest.writeInt(originalPage);
            dest.writeString(id);
            dest.writeParcelable(noteBookSpec, flags);
            dest.writeInt(dotStatus == null ? -1 : dotStatus.ordinal());
        }
    }

    /**
     * 纸张阶数
     */
    public  static  class PaperDivide implements Parcelable{
        public float width;
        public float height ;
        public  int rowNum ;//行数
        public  int columnNum ; //列数量
        public  int paperType; // 纸张类型;


        public PaperDivide(float width, float height, int rowNum, int columnNum, int paperType) {
            this.width = width;
            this.height = height;
            this.rowNum = rowNum;
            this.columnNum = columnNum;
            this.paperType = paperType;
        }

        public int getPaperType() {
            return paperType;
        }

        public void setPaperType(int paperType) {
            this.paperType = paperType;
        }


        public PaperDivide(Parcel in) {
            width = in.readFloat();
            height = in.readFloat();
            rowNum = in.readInt();
            columnNum = in.readInt();
            paperType = in.readInt();
        }

        public static final Creator<PaperDivide> CREATOR = new Creator<PaperDivide>() {
            @Override
            public PaperDivide createFromParcel(Parcel in) {
                return new PaperDivide(in);
            }

            @Override
            public PaperDivide[] newArray(int size) {
                return new PaperDivide[size];
            }
        };

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }

        public int getRowNum() {
            return rowNum;
        }

        public int getColumnNum() {
            return columnNum;
        }

        public void setWidth(float width) {
            this.width = width;
        }

        public void setHeight(float height) {
            this.height = height;
        }

        public void setRowNum(int rowNum) {
            this.rowNum = rowNum;
        }

        public void setColumnNum(int columnNum) {
            this.columnNum = columnNum;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * 纸张横向横向占用码点个数量
         */
        public  int  getCodeNumX(){
            // Cells across the sheet: the width in pixels at 600 dpi divided by 45, rounded up.
            // For type 1, 4960/45 = 110.2, so 111.
            return   (int) Math.ceil(mmtoPx(600, width)/45);
        }

        /**
         * 纸张y轴占用码点个数量
         */
        public  int  getCodeNumY(){
            // Same for the height: type 1 gives 7015 pixels and 156 cells, and type 4 (20 mm)
            // gives 472 pixels and 11 cells.
            return   (int) Math.ceil(mmtoPx(600, height)/45);

        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(width);
            dest.writeFloat(height);
            dest.writeInt(rowNum);
            dest.writeInt(columnNum);
            dest.writeInt(paperType);
        }
    }
}
