/*
 * Callback that receives the open state once a document finishes loading.
 */
package com.seldavex.plugpdf.sample.utils;

import com.seldavex.plugpdf.core.viewer.DocumentState;

public interface SimpleDocumentReaderListener {
	void onLoadFinish(DocumentState.OPEN documentState);
}
