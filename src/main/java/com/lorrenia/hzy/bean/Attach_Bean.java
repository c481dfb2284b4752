/*
 * Read-only attachment record with an int id plus a file name and path, offering getters but no
 * setters.
 */
package com.lorrenia.hzy.bean;

/**
 * 需求附件
 */
public class Attach_Bean {
    private int attachId;
    private String file_name;
    private String file_path;

    public int getAttachId() {
        return attachId;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getFile_path() {
        return file_path;
    }
}
