/*
 * Describes notebooks as inclusive ranges of absolute page numbers on one paper type, and finds
 * the notebook that holds a given absolute page. The fixed table supportedNote is built when the
 * class loads, and getNoteBookSepc scans it in list order. The class is Parcelable and writes and
 * reads its five fields in one fixed order.
 */
package com.lanritix.blepen.bean.paper;

import android.os.Parcel;
import android.os.Parcelable;

import com.lanritix.blepen.exception.UnSupportedPaperSpecException;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个可能是专门给笔记用的，它有代表笔记版本号
 */
public class NoteBookSpec implements Parcelable{

    /**
     * Key of the notebook; PaperSpec passes it through BleHCUtil.MD5 to form the paper id it
     * reports.
     */
    public  String id; //笔记书的ID
    public  int startPage; //起始页
    public  int endPage;//结束页
    /**
     * Compared with PaperSpec paper types; the table below uses the literals 1, 2 and 4, which
     * equal TYPE_A4, TYPE_A5 and TYPE_SO.
     */
    public int  paperType; // 具体参考这里的纸张类型
    public  String name; //笔记本名称

    public static final int TYPE_A4 = 1;
    public static final int TYPE_A5 = 2;
    public static final int TYPE_A4_T = 3;
    public static final int TYPE_SO = 4;

    /**
     * 全A5普通笔记类型
     */
    public static final String TYPE_SW_BOOK_1 = "0020";
    /**
     * 双A5普通笔记类型
     */
    public static final String TYPE_SW_BOOK_2 = "0021";
    /**
     * 双A5 176页普通笔记类型
     */
    public static final String TYPE_SW_BOOK_3 = "0022";
    /**
     * A4软抄板类型
     */
    public static final String TYPE_SW_BOOK_4 = "0018";

    //A4笔记 md5(0026)
    public static final String TYPE_JF_A4_03 = "0026";

    /**
     * Both ends of each range are inclusive. For type 2 the two entries split pages 1–176 and
     * 177–352. For type 1 the entries cover only 1–50 and 561–736, so other type-1 pages match
     * nothing. The first four names come from NoteType lookups; the last is a literal.
     */
    public static List<NoteBookSpec> supportedNote = new ArrayList<NoteBookSpec>(){{
        add(new NoteBookSpec(TYPE_SW_BOOK_1,561, 736,1,NoteType.getNoteType(TYPE_SW_BOOK_1).getName()));
        add(new NoteBookSpec(TYPE_SW_BOOK_2,1, 176,2,NoteType.getNoteType(TYPE_SW_BOOK_2).getName()));
        add(new NoteBookSpec(TYPE_SW_BOOK_3,177, 352,2,NoteType.getNoteType(TYPE_SW_BOOK_3).getName()));
        add(new NoteBookSpec(TYPE_SW_BOOK_4,1, 50,1,NoteType.getNoteType(TYPE_SW_BOOK_4).getName()));
        add(new NoteBookSpec(TYPE_JF_A4_03,1, 200,4,"A4笔记"));
    }};


    /**
     * 这个表示，在当前纸张类型情况之下，根据一个绝对页码，帮我算出所在的笔记簿
     */
    public static NoteBookSpec getNoteBookSepc(int page,int paperType) throws UnSupportedPaperSpecException{
        // The first match in list order wins, so an earlier range would shadow a later overlapping
        // one of the same type. Example: page 200 with type 2 skips 1–176 and returns the 177–352
        // entry. Page 100 with type 1 matches no entry and throws.
        NoteBookSpec nb = null;
        for (NoteBookSpec noteBookSpec : supportedNote) {
            if(noteBookSpec.getEndPage()>=page&&noteBookSpec.getStartPage()<=page&&noteBookSpec.getPaperType()==paperType){
                nb  = noteBookSpec;
                break;
            }
        }
        if(nb == null){
            throw  new UnSupportedPaperSpecException(page,paperType);
        }

        return nb;
    }

    /**
     * Reads id, startPage, endPage, paperType and name in exactly the order writeToParcel writes
     * them; changing only one side shifts every later field.
     */
    public NoteBookSpec(Parcel in) {
        id = in.readString();
        startPage = in.readInt();
        endPage = in.readInt();
        paperType = in.readInt();
        name = in.readString();
    }


    /**
     * Leaves name null.
     */
    public NoteBookSpec(String id, int startPage, int endPage, int paperType) {
        this.id = id;
        this.startPage = startPage;
        this.endPage = endPage;
        this.paperType = paperType;
    }

    public NoteBookSpec(String id, int startPage, int endPage, int paperType,String name) {
        this.id = id;
        this.startPage = startPage;
        this.endPage = endPage;
        this.paperType = paperType;
        this.name = name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeInt(startPage);
        dest.writeInt(endPage);
        dest.writeInt(paperType);
        dest.writeString(name);
    }

    public static final Creator<NoteBookSpec> CREATOR = new Creator<NoteBookSpec>() {
        @Override
        public NoteBookSpec createFromParcel(Parcel in) {
            return new NoteBookSpec(in);
        }

        @Override
        public NoteBookSpec[] newArray(int size) {
            return new NoteBookSpec[size];
        }
    };

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
    }

    public int getPaperType() {
        return paperType;
    }

    public void setPaperType(int paperType) {
        this.paperType = paperType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
