/*
 * Opens the PDF whose path arrives in the "file" extra, then waits for the reader to report the
 * load before building anything else. onCreate registers the activity as the reader's listener
 * before calling openFile, so the result always reaches onLoadFinish. On success it lays out both
 * bars, restores the control bar's state and returns to the saved page. On a wrong password it
 * shows a PasswordDialog whose answer reopens the same path, and this repeats until the file
 * opens. onGoToPage keeps the page label in step, and onSaveInstanceState writes what the next
 * onLoadFinish reads back.
 */
package com.seldavex.plugpdf.sample.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.seldavex.plugpdf.core.viewer.DocumentState;
import com.seldavex.plugpdf.core.viewer.ReaderListener;
import com.seldavex.plugpdf.core.viewer.ReaderView;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.utils.SimpleDocumentReaderListener;
import com.seldavex.plugpdf.sample.view.PageControlView;
import com.seldavex.plugpdf.sample.view.PasswordDialog;
import com.seldavex.plugpdf.sample.view.SimpleReaderControlView;

/**
 * Shows the PDF named by the extra "file" with the control bar and the page control. The bars are
 * set up only once the document has opened; a protected file asks for its password first.
 */
public class ReaderWithControllerActivity extends AppCompatActivity implements SimpleDocumentReaderListener, ReaderListener {
    private ReaderView mReaderView;
    private SimpleReaderControlView mControlView;
    private PageControlView mPageControlView;
    private String mFilePath;
    private Bundle mSavedState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reader);
        mReaderView = (ReaderView) findViewById(R.id.reader_view);
        mControlView = (SimpleReaderControlView) findViewById(R.id.reader_control);
        mPageControlView = (PageControlView) findViewById(R.id.page_control);
        // Kept until the load finishes, because the bars can restore their state only once a
        // document exists; it is null on a fresh start.
        mSavedState = savedInstanceState;
        mFilePath = getIntent().getStringExtra("file");
        mReaderView.setListener(this);
        // The first attempt uses an empty password, so a protected file comes back as
        // WRONG_PASSWD.
        mReaderView.openFile(mFilePath, "");
    }

    @Override
    public void onLoadFinish(DocumentState.OPEN documentState) {
        if (documentState == DocumentState.OPEN.SUCCESS) {
            mControlView.createUILayout(mReaderView);
            mControlView.init(this, mPageControlView);
            mPageControlView.createUILayout(mReaderView);
            // The reader's index is zero-based and the label is one-based: index 0 of a five-page
            // file shows 1/5.
            mPageControlView.updatePageNumber(mReaderView.getPageIdx() + 1, mReaderView.getDocument().getPageCount());
            mControlView.restoreState(mSavedState);
            // Only after a recreate; the index is the one onSaveInstanceState stored under the
            // same key.
            if (mSavedState != null)
                mReaderView.goToPage(mSavedState.getInt("pageIdx"));
        } else if (documentState == DocumentState.OPEN.WRONG_PASSWD) {
            new PasswordDialog(this) {
                @Override
                public void onInputtedPassword(String password) {
                    // Reopens the same path, and the result comes back through onLoadFinish, so
                    // another wrong entry shows a new dialog.
                    mReaderView.openFile(mFilePath, password);
                }
            }.show();
        }
    }

    @Override
    public void onGoToPage(int pageIdx, int pageCount) {
        // Converts the zero-based index to the label's number in the same way as onLoadFinish.
        mPageControlView.updatePageNumber(pageIdx + 1, pageCount);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mControlView.saveState(outState);
        // Read back by onLoadFinish after the activity is recreated.
        outState.putInt("pageIdx", mReaderView.getPageIdx());
    }
}
