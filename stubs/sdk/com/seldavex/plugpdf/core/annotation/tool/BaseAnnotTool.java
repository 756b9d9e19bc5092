// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: the annotation tools.
package com.seldavex.plugpdf.core.annotation.tool;

public abstract class BaseAnnotTool {
    public enum AnnotToolType { NONE, INK, LINE, SQUARE, CIRCLE, NOTE, FREE_TEXT, ERASER, TRANSFORM }
}
