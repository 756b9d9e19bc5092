/*
 * Holds one selectable color entry: an Integer icon value and whether it is currently checked,
 * changed through setCheck.
 */
package com.seldavex.plugpdf.sample.utils;

public class ColorItemGV {
    private boolean isCheck;
    private Integer icon;

    public ColorItemGV(boolean isCheck, Integer icon) {
        this.isCheck = isCheck;
        this.icon = icon;
    }

    public void setCheck(boolean isCheck) {
        this.isCheck = isCheck;
    }

    public boolean isCheck() {
        return isCheck;
    }

    public Integer getIcon() {
        return icon;
    }
}
