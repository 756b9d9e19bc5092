// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: the gesture kinds.
package com.seldavex.plugpdf.core.gesture;

public abstract class BaseGestureProcessor {
    public enum GestureType { VIEW, EDIT }
}
