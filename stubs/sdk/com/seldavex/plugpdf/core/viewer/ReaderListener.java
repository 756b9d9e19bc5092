// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: what the reader
// view reports to its host.
package com.seldavex.plugpdf.core.viewer;

public interface ReaderListener {
    void onLoadFinish(DocumentState.OPEN state);

    void onGoToPage(int pageIdx, int pageCount);
}
