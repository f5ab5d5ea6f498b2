/*
 * Pairs four built-in notebook type codes with display names, and getName returns that name.
 * getNoteType compares each constant's code with equals in declaration order and returns the first
 * match. The lookup is therefore exact and case-sensitive, and any code that matches no constant
 * gives null.
 */
package com.lanritix.blepen.bean.paper;

/**
 * 内置笔记本类型：类型编号与名称，编号同 NoteBookSpec 的 TYPE_SW_BOOK_* 常量
 */
public enum NoteType {
    SW_BOOK_1(NoteBookSpec.TYPE_SW_BOOK_1, "全A5普通笔记"),
    SW_BOOK_2(NoteBookSpec.TYPE_SW_BOOK_2, "双A5普通笔记"),
    SW_BOOK_3(NoteBookSpec.TYPE_SW_BOOK_3, "双A5 176页普通笔记"),
    SW_BOOK_4(NoteBookSpec.TYPE_SW_BOOK_4, "A4软抄板");

    public final String type;
    public final String noteName;

    NoteType(String type, String noteName) {
        this.type = type;
        this.noteName = noteName;
    }

    public String getName() {
        return noteName;
    }

    /**
     * 按类型编号查找，未知编号返回 null
     */
    public static NoteType getNoteType(String type) {
        for (NoteType noteType : values()) {
            if (noteType.type.equals(type)) {
                return noteType;
            }
        }
        return null;
    }
}
