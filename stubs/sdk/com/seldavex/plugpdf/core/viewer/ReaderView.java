// Stand-in for the outside PDF SDK (com.seldavex.plugpdf.core), which no registry serves: the reader view.
// A page renderer is not rebuilt, so this view draws no pages. It opens a document through PDFDocument,
// keeps the current page, display mode, gesture and annotation tool, searches the page text with PDFBox,
// gives the outline, and in EDIT turns a tap into an annotation on the current page (or, with the
// eraser, removes the one under the tap), the view's area standing for the page.
package com.seldavex.plugpdf.core.viewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldavex.plugpdf.core.PDFDocument;
import com.seldavex.plugpdf.core.PlugPDFException;
import com.seldavex.plugpdf.core.annotation.tool.AnnotSetting;
import com.seldavex.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;
import com.seldavex.plugpdf.core.gesture.BaseGestureProcessor.GestureType;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.color.PDColor;
import org.apache.pdfbox.pdmodel.graphics.color.PDDeviceRGB;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.text.PDFTextStripper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ReaderView extends View {
    /** Half the side of the square that a tap's annotation covers, in page units. */
    private static final float ANNOT_HALF_SIZE = 10;

    private PDFDocument mDocument;
    private ReaderListener mListener;
    private int mPageIdx;
    private BasePlugPDFDisplay.PageDisplayMode mDisplayMode = BasePlugPDFDisplay.PageDisplayMode.HORIZONTAL;
    private GestureType mGestureType = GestureType.VIEW;
    private AnnotToolType mAnnotTool = AnnotToolType.NONE;
    private final AnnotSetting mAnnotSetting = new AnnotSetting();

    public ReaderView(Context context) {
        super(context);
    }

    public ReaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(ReaderListener listener) {
        mListener = listener;
    }

    /** Reports the result to the listener; on success the document starts at its first page. */
    public void openFile(String path, String password) {
        try {
            mDocument = new PDFDocument(path, password);
            mPageIdx = 0;
            mListener.onLoadFinish(DocumentState.OPEN.SUCCESS);
        } catch (PlugPDFException.WrongPassword e) {
            mListener.onLoadFinish(DocumentState.OPEN.WRONG_PASSWD);
        } catch (PlugPDFException e) {
            mListener.onLoadFinish(DocumentState.OPEN.FAILURE);
        }
    }

    public PDFDocument getDocument() {
        return mDocument;
    }

    public int getPageIdx() {
        return mPageIdx;
    }

    /** Clamped to the document's pages. */
    public void goToPage(int pageIdx) {
        int pageCount = mDocument.getPageCount();
        mPageIdx = Math.max(0, Math.min(pageIdx, pageCount - 1));
        mListener.onGoToPage(mPageIdx, pageCount);
    }

    public boolean canModifyAnnot() {
        return mDocument.getPDDocument().getCurrentAccessPermission().canModifyAnnotations();
    }

    /** Goes to the nearest page after (direction 1) or before (-1) the current one holding the text. */
    public void search(String text, int direction) {
        String wanted = text.toLowerCase(Locale.ROOT);
        try {
            PDFTextStripper stripper = new PDFTextStripper();
            for (int i = mPageIdx + direction; i >= 0 && i < mDocument.getPageCount(); i += direction) {
                stripper.setStartPage(i + 1);
                stripper.setEndPage(i + 1);
                if (stripper.getText(mDocument.getPDDocument()).toLowerCase(Locale.ROOT).contains(wanted)) {
                    goToPage(i);
                    return;
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Nothing is highlighted by this view, so there is no search result to remove. */
    public void resetSearchInfo() {
    }

    public void setPageDisplayMode(BasePlugPDFDisplay.PageDisplayMode mode) {
        mDisplayMode = mode;
    }

    public BasePlugPDFDisplay.PageDisplayMode getPageDisplayMode() {
        return mDisplayMode;
    }

    public void changeGestureType(GestureType type) {
        mGestureType = type;
    }

    public void setAnnotationTool(AnnotToolType tool) {
        mAnnotTool = tool;
    }

    public AnnotSetting getAnnotSetting() {
        return mAnnotSetting;
    }

    /** The outline, depth first, each item with the index of its page. */
    public List<OutlineItem> getOutline() {
        List<OutlineItem> items = new ArrayList<>();
        addOutline(mDocument.getPDDocument().getDocumentCatalog().getDocumentOutline(), items);
        return items;
    }

    private void addOutline(PDOutlineNode node, List<OutlineItem> items) {
        if (node == null)
            return;
        PDDocument doc = mDocument.getPDDocument();
        for (PDOutlineItem item : node.children()) {
            try {
                items.add(new OutlineItem(item.getTitle(), doc.getPages().indexOf(item.findDestinationPage(doc))));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            addOutline(item, items);
        }
    }

    /** Releases the document. */
    public void clear() {
        if (mDocument != null)
            mDocument.release();
        mDocument = null;
    }

    public void refreshLayout() {
        requestLayout();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mGestureType != GestureType.EDIT || mDocument == null)
            return super.onTouchEvent(event);
        if (event.getAction() == MotionEvent.ACTION_UP)
            tap(event.getX(), event.getY());
        return true;
    }

    private void tap(float x, float y) {
        PDPage page = mDocument.getPDDocument().getPage(mPageIdx);
        PDRectangle box = page.getMediaBox();
        float px = box.getLowerLeftX() + x / getWidth() * box.getWidth();
        float py = box.getUpperRightY() - y / getHeight() * box.getHeight();
        try {
            List<PDAnnotation> annots = page.getAnnotations();
            if (mAnnotTool == AnnotToolType.ERASER) {
                for (PDAnnotation annot : annots) {
                    if (annot.getRectangle() != null && annot.getRectangle().contains(px, py)) {
                        annots.remove(annot);
                        page.setAnnotations(annots);
                        mDocument.setEdited();
                        return;
                    }
                }
                return;
            }
            PDAnnotationMarkup annot;
            int color;
            if (mAnnotTool == AnnotToolType.INK) {
                PDAnnotationInk ink = new PDAnnotationInk();
                ink.setInkList(new float[][]{{px - ANNOT_HALF_SIZE, py, px + ANNOT_HALF_SIZE, py}});
                annot = ink;
                color = mAnnotSetting.getLineColor(AnnotToolType.INK);
            } else if (mAnnotTool == AnnotToolType.NOTE) {
                annot = new PDAnnotationText();
                color = mAnnotSetting.getLineColor(AnnotToolType.NOTE);
            } else if (mAnnotTool == AnnotToolType.FREE_TEXT) {
                annot = new PDAnnotationFreeText();
                color = mAnnotSetting.getFreeTextColor();
            } else {
                return;
            }
            annot.setRectangle(new PDRectangle(px - ANNOT_HALF_SIZE, py - ANNOT_HALF_SIZE,
                    2 * ANNOT_HALF_SIZE, 2 * ANNOT_HALF_SIZE));
            annot.setColor(new PDColor(new float[]{(color >> 16 & 0xFF) / 255f, (color >> 8 & 0xFF) / 255f,
                    (color & 0xFF) / 255f}, PDDeviceRGB.INSTANCE));
            annots.add(annot);
            page.setAnnotations(annots);
            mDocument.setEdited();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static class OutlineItem {
        public final String title;
        public final int pageIdx;

        OutlineItem(String title, int pageIdx) {
            this.title = title;
            this.pageIdx = pageIdx;
        }

        @Override
        public String toString() {
            return title;
        }
    }
}
