/*
 * Groups three typed lists with getters and setters: Designer_Index_Bean_Sjs_Class,
 * Designer_Index_Bean_Sjszp and Designer_Index_Bean_Lbt entries.
 */
package com.lorrenia.hzy.bean;

import java.util.List;

public class Designer_Index_Bean {
    /**
     * All three lists stay null until set, so callers must check them before iterating.
     */
    private List<Designer_Index_Bean_Sjs_Class> sjs;
    private List<Designer_Index_Bean_Sjszp> sjszp;
    private List<Designer_Index_Bean_Lbt> lbt;
    public List<Designer_Index_Bean_Sjs_Class> getSjs() {
        return sjs;
    }
    public void setSjs(List<Designer_Index_Bean_Sjs_Class> sjs) {
        this.sjs = sjs;
    }
    public List<Designer_Index_Bean_Sjszp> getSjszp() {
        return sjszp;
    }
    public void setSjszp(List<Designer_Index_Bean_Sjszp> sjszp) {
        this.sjszp = sjszp;
    }
    public List<Designer_Index_Bean_Lbt> getLbt() {
        return lbt;
    }
    public void setLbt(List<Designer_Index_Bean_Lbt> lbt) {
        this.lbt = lbt;
    }
}
