/*
 * Bean that records two identifiers and builds its requestParam JSON from them when constructed.
 */
package com.lanritix.blepen.bean;

public class CompanyInfo extends BaseBean{
    public String companyId;
    public String codeGroup;

    public CompanyInfo(String companyId, String codeGroup) {
        this.companyId = companyId;
        this.codeGroup = codeGroup;

        // Runs after both fields are assigned so the JSON holds the constructor values; later
        // setter calls do not refresh requestParam.
        putToMap(this);
    }

    public String getCodeGroup() {
        return codeGroup;
    }

    public String getCompanyId() {
        return companyId;
    }

    /**
     * Example: ("7", "g") gives "7_g"; a null part becomes the text "null".
     */
    public String getKey(){
        return getCompanyId()+"_"+getCodeGroup();
    }

    public void setCodeGroup(String codeGroup) {
        this.codeGroup = codeGroup;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }
}
