/*
 * Mutable holder for one paper's metadata: its size as width and height, its id, a page index
 * range, a logical start, a count, a spec name, a key, a sort value, user and applied-paper ids, a
 * validate date kept as an unparsed String, and a local flag. Every field is public, so callers
 * can write it directly as well as through the setters, and nothing is checked or derived on
 * either path. toString prints every field for logging.
 */
package com.lanritix.blepen.decode;

public class PaperInfo {
    public String codeGroup;
    public float width;
    public float height;
    public String id;
    public int logicalStart;
    public int pageIdxBegin;
    public int pageIdxEnd;
    public int paperNum;
    public String paperSpecName;
    public String key;
    public int sort;
    public String userAppliedPaperId;
    public String userId;
    public String validateDate;
    public boolean localPaper;

    /**
     * Leaves every String null, every number zero and localPaper false, so every field the caller
     * needs must be set afterwards, directly or through a setter.
     */
    public PaperInfo() {
    }

    /**
     * Sets only the size and the id; codeGroup, key, the page index range and the rest keep their
     * defaults of null, 0 or false until set.
     */
    public PaperInfo(float width, float height, String id) {
        this.width = width;
        this.height = height;
        this.id = id;
    }

    public String getCodeGroup() {
        return codeGroup;
    }

    public float getHeight() {
        return height;
    }

    public String getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public int getLogicalStart() {
        return logicalStart;
    }

    public int getPageIdxBegin() {
        return pageIdxBegin;
    }

    public int getPageIdxEnd() {
        return pageIdxEnd;
    }

    public int getPaperNum() {
        return paperNum;
    }

    public String getPaperSpecName() {
        return paperSpecName;
    }

    public int getSort() {
        return sort;
    }

    public String getUserAppliedPaperId() {
        return userAppliedPaperId;
    }

    public String getUserId() {
        return userId;
    }

    public String getValidateDate() {
        return validateDate;
    }

    public float getWidth() {
        return width;
    }

    public boolean isLocalPaper() {
        return localPaper;
    }

    public void setCodeGroup(String codeGroup) {
        this.codeGroup = codeGroup;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setLocalPaper(boolean localPaper) {
        this.localPaper = localPaper;
    }

    public void setLogicalStart(int logicalStart) {
        this.logicalStart = logicalStart;
    }

    public void setPageIdxBegin(int pageIdxBegin) {
        this.pageIdxBegin = pageIdxBegin;
    }

    public void setPageIdxEnd(int pageIdxEnd) {
        this.pageIdxEnd = pageIdxEnd;
    }

    public void setPaperNum(int paperNum) {
        this.paperNum = paperNum;
    }

    public void setPaperSpecName(String paperSpecName) {
        this.paperSpecName = paperSpecName;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUserAppliedPaperId(String userAppliedPaperId) {
        this.userAppliedPaperId = userAppliedPaperId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setValidateDate(String validateDate) {
        this.validateDate = validateDate;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Each String field is wrapped in single quotes, so an unset one shows as 'null' and an empty
     * one as ''; numbers and localPaper print bare. PaperXYInfo's toString embeds this output.
     */
    @Override
    public String toString() {
        return "PaperInfo{" +
                "codeGroup='" + codeGroup + '\'' +
                ", width=" + width +
                ", height=" + height +
                ", id='" + id + '\'' +
                ", logicalStart=" + logicalStart +
                ", pageIdxBegin=" + pageIdxBegin +
                ", pageIdxEnd=" + pageIdxEnd +
                ", paperNum=" + paperNum +
                ", paperSpecName='" + paperSpecName + '\'' +
                ", key='" + key + '\'' +
                ", sort=" + sort +
                ", userAppliedPaperId='" + userAppliedPaperId + '\'' +
                ", userId='" + userId + '\'' +
                ", validateDate='" + validateDate + '\'' +
                ", localPaper=" + localPaper +
                '}';
    }
}
