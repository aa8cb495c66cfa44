package com.rendaro.nethospital.data;

/**
 * 一条待保存的日记。
 */
public class WriteNote {
    private String note;

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }
}
