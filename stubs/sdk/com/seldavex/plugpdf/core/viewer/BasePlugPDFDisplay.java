// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: the page display modes.
package com.seldavex.plugpdf.core.viewer;

public abstract class BasePlugPDFDisplay {
    public enum PageDisplayMode {
        HORIZONTAL, VERTICAL, CONTINUOS, BILATERAL_HORIZONTAL, BILATERAL_VERTICAL, BILATERAL_REALISTIC, REALISTIC, THUMBNAIL
    }
}
