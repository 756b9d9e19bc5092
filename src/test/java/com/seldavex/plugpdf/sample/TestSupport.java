/*
 * Builds PDF files with PDFBox in Robolectric's external storage and moves the main looper forward
 * for tests. pdf writes pages, bookmarks and optional encryption, then sets the file's date. idle,
 * waitFor and clickRipple run queued main-thread work, and clickRipple also draws a frame at each
 * step.
 */
package com.seldavex.plugpdf.sample;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.font.Standard14Fonts;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Makes PDFs in external storage and drives what the main looper and background tasks do. */
public class TestSupport {

    /** One page per text, each with the bookmark "Part n"; a password protects it as user and owner. */
    public static File pdf(String name, long modified, String password, String... pageTexts) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        try (PDDocument doc = new PDDocument()) {
            PDDocumentOutline outline = new PDDocumentOutline();
            doc.getDocumentCatalog().setDocumentOutline(outline);
            for (int i = 0; i < pageTexts.length; i++) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream content = new PDPageContentStream(doc, page)) {
                    content.beginText();
                    // Standard 14 Helvetica is not embedded, and showText throws for characters
                    // its encoding lacks.
                    content.setFont(new PDType1Font(Standard14Fonts.FontName.HELVETICA), 20);
                    // Offsets are in points from the bottom-left corner: one inch in, and near the
                    // top of the default 612 by 792 page.
                    content.newLineAtOffset(72, 700);
                    content.showText(pageTexts[i]);
                    content.endText();
                }
                PDOutlineItem item = new PDOutlineItem();
                // Three texts give the bookmarks Part 1, Part 2 and Part 3, each pointing at its
                // own page.
                item.setTitle("Part " + (i + 1));
                item.setDestination(page);
                outline.addLast(item);
            }
            if (password != null) {
                // Owner and user share the one password, and AccessPermission() grants every
                // right.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        // Set after save, which would otherwise leave the file with the current time.
        file.setLastModified(modified);
        return file;
    }

    public static void idle() {
        // Runs the tasks already due on the main looper; delayed ones keep waiting.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, background tasks going on meanwhile. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // At most 1000 checks 10 ms apart, about ten seconds in all, so background threads can
        // finish while the main queue drains between checks.
        for (int i = 0; i < 1000 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
        // One last check, so a condition met on the final pass still passes.
        assertTrue("timed out", condition.call());
    }

    public static MaterialDialog latestMaterialDialog() {
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    public static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The up event comes 50 ms after the down, so it reads as a short tap rather than a long
        // press.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A RippleView reports its click once its ripple has been drawn to the end. */
    public static void clickRipple(View ripple) {
        tap(ripple, 2, 2);
        // The view must be laid out, because createBitmap throws for a zero width or height.
        Canvas canvas = new Canvas(Bitmap.createBitmap(ripple.getWidth(), ripple.getHeight(), Bitmap.Config.ARGB_8888));
        // 200 draws with 20 ms of looper time each give the ripple four seconds to finish and post
        // its click.
        for (int i = 0; i < 200; i++) {
            ripple.draw(canvas);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
        }
    }
}
