// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: how an open ended.
package com.seldavex.plugpdf.core.viewer;

public class DocumentState {
    public enum OPEN { SUCCESS, WRONG_PASSWD, FAILURE }
}
