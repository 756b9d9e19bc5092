// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: the colours
// that new annotations take, as 0xRRGGBB.
package com.seldavex.plugpdf.core.annotation.tool;

import java.util.EnumMap;
import java.util.Map;

public class AnnotSetting {
    private static final int DEFAULT_COLOR = 0x252525;

    private final Map<BaseAnnotTool.AnnotToolType, Integer> mLineColors = new EnumMap<>(BaseAnnotTool.AnnotToolType.class);
    private int mFreeTextColor = DEFAULT_COLOR;

    public int getLineColor(BaseAnnotTool.AnnotToolType type) {
        Integer color = mLineColors.get(type);
        return color == null ? DEFAULT_COLOR : color;
    }

    public void setLineColor(int color, BaseAnnotTool.AnnotToolType type) {
        mLineColors.put(type, color);
    }

    public int getFreeTextColor() {
        return mFreeTextColor;
    }

    public void setFreeTextColor(int color) {
        mFreeTextColor = color;
    }
}
