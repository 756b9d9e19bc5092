/*
 * Robolectric tests of the reader activity and its control bar, run against a five-page book whose
 * pages 2 and 4 contain "apple" in different case. Each test opens a file through the "file" extra
 * that the list activity also uses. It then clicks bar buttons and reads back the page label, the
 * flipper's shown bar, icon resources, and panels from the latest PopupWindow. Annotations are
 * read from the open document's PDFBox pages or, after saving, by reloading the file.
 */
package com.seldavex.plugpdf.sample;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;
import android.view.inputmethod.EditorInfo;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.seldavex.plugpdf.core.annotation.tool.AnnotSetting;
import com.seldavex.plugpdf.core.annotation.tool.BaseAnnotTool.AnnotToolType;
import com.seldavex.plugpdf.core.viewer.BasePlugPDFDisplay.PageDisplayMode;
import com.seldavex.plugpdf.core.viewer.ReaderView;
import com.seldavex.plugpdf.sample.activity.ReaderWithControllerActivity;
import com.seldavex.plugpdf.sample.view.SimpleReaderControlView;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationFreeText;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationInk;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationText;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.List;

import static com.seldavex.plugpdf.sample.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReaderWithControllerActivityTest {
    private File book;
    private ActivityController<ReaderWithControllerActivity> controller;
    private ReaderWithControllerActivity activity;
    private ReaderView reader;

    @Before
    public void setUp() throws Exception {
        // The search test finds both "an apple here" and "Apple again", so search must ignore
        // case.
        book = pdf("book.pdf", 0, null, "intro", "an apple here", "nothing", "Apple again", "end");
        open(book);
    }

    private void open(File file) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReaderWithControllerActivity.class)
                .putExtra("file", file.getAbsolutePath());
        // setup drives the activity through create, start and resume, so onCreate has already
        // asked the reader to open the file.
        controller = Robolectric.buildActivity(ReaderWithControllerActivity.class, intent).setup();
        activity = controller.get();
        reader = (ReaderView) activity.findViewById(R.id.reader_view);
    }

    private <T extends View> T view(int id) {
        return (T) activity.findViewById(id);
    }

    private void click(int id) {
        view(id).performClick();
        idle();
    }

    private String page() {
        return ((TextView) view(R.id.tv_page_number)).getText().toString();
    }

    private <T extends View> T panel() {
        return (T) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private int bar() {
        // Child 0 is the main bar, 1 the search bar and 2 the edit bar, as the tests below use
        // them.
        return ((ViewFlipper) view(R.id.flipper)).getDisplayedChild();
    }

    private int icon(int id) {
        // Compares drawables by the resource id they were created from.
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    private List<PDAnnotation> annotations(int pageIdx) throws Exception {
        return reader.getDocument().getPDDocument().getPage(pageIdx).getAnnotations();
    }

    private static int savedAnnotationCount(File file) throws Exception {
        try (PDDocument doc = Loader.loadPDF(file)) {
            return doc.getPage(0).getAnnotations().size();
        }
    }

    private void pickColour(int cell) {
        AdapterView<?> grid = panel();
        // Builds the view for the given cell and clicks it, as a tap on the grid would.
        grid.getAdapter().getView(cell, null, grid).performClick();
        idle();
    }

    /** The grid hands the cell view of position 0 back for the given cell; it must show and set that cell. */
    private void pickColourInRecycledCell(int cell) {
        AdapterView<?> grid = panel();
        // Handing over position 0's view as convertView imitates the grid recycling a cell.
        View recycled = grid.getAdapter().getView(cell, grid.getAdapter().getView(0, null, grid), grid);
        View fresh = grid.getAdapter().getView(cell, null, grid);
        // Matching a freshly built cell's icon proves the recycled view was bound again.
        assertEquals(shadowOf(((ImageView) fresh.findViewById(R.id.iv_item_gv_color)).getDrawable()).getCreatedFromResId(),
                shadowOf(((ImageView) recycled.findViewById(R.id.iv_item_gv_color)).getDrawable()).getCreatedFromResId());
        recycled.performClick();
        idle();
    }

    @Test
    public void pagesMoveByButtonsAndSliderClampedToTheDocument() {
        assertEquals("1/5", page());
        // Going left from page 1 stays on 1/5.
        click(R.id.iv_page_left);
        assertEquals("1/5", page());
        click(R.id.iv_page_right);
        assertEquals("2/5", page());
        SeekBar slider = view(R.id.rc_page_slider);
        slider.setProgress(4);
        // The slider's progress is the zero-based index, and the jump happens on stop tracking, so
        // progress 4 shows 5/5.
        shadowOf(slider).getOnSeekBarChangeListener().onStopTrackingTouch(slider);
        assertEquals("5/5", page());
        // Going right from the last page stays on it.
        click(R.id.iv_page_right);
        assertEquals("5/5", page());
        assertEquals(4, reader.getPageIdx());
    }

    @Test
    public void searchGoesToPagesHoldingTheTextAndSurvivesARestart() {
        click(R.id.rc_search);
        assertEquals(1, bar());
        EditText text = view(R.id.rc_search_text);
        text.setText("apple");
        // Forward finds page 2 and then page 4, whose text has a capital A.
        click(R.id.rc_search_forward);
        assertEquals("2/5", page());
        click(R.id.rc_search_forward);
        assertEquals("4/5", page());
        click(R.id.rc_search_back);
        assertEquals("2/5", page());
        // The IME's next action searches forward, like the forward button.
        text.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        assertEquals("4/5", page());

        // After a recreate, the search bar, the page and the slider all come back; slider progress
        // 3 is page 4's index.
        controller.recreate();
        activity = controller.get();
        assertEquals(1, bar());
        assertEquals("4/5", page());
        assertEquals(3, ((SeekBar) view(R.id.rc_page_slider)).getProgress());
        click(R.id.iv_page_right);
        assertEquals("5/5", page());
        click(R.id.rc_search_cancel);
        assertEquals(0, bar());
    }

    @Test
    public void displayModePanelSetsEachModeAndItsIcon() {
        // In the order of display_modes, so panel child i picks modes[i].
        PageDisplayMode[] modes = {PageDisplayMode.HORIZONTAL, PageDisplayMode.BILATERAL_VERTICAL,
                PageDisplayMode.BILATERAL_HORIZONTAL, PageDisplayMode.BILATERAL_REALISTIC, PageDisplayMode.VERTICAL,
                PageDisplayMode.CONTINUOS, PageDisplayMode.THUMBNAIL, PageDisplayMode.REALISTIC};
        // Modes share icons: index 0 has its own, indexes 1 to 3 share one, 4 and 5 another, and 6
        // and 7 another.
        int[] icons = {R.drawable.btn_view01_on, R.drawable.btn_view02_on, R.drawable.btn_view02_on,
                R.drawable.btn_view02_on, R.drawable.btn_view03_on, R.drawable.btn_view03_on,
                R.drawable.btn_view04_on, R.drawable.btn_view04_on};
        for (int i = 0; i < modes.length; i++) {
            click(R.id.rc_page_display_mode);
            ((LinearLayout) panel()).getChildAt(i).performClick();
            assertEquals(modes[i], reader.getPageDisplayMode());
            assertEquals(icons[i], icon(R.id.iv_rc_display));
        }
    }

    @Test
    public void brightnessPanelSetsTheWindowBrightness() {
        click(R.id.rc_brightness);
        // Half the test display's width, from the panel's width rule for brightness.
        assertEquals(160, panel().getWidth());
        ((SeekBar) panel()).setProgress(30);
        // Progress 30 gives a brightness of 0.3.
        assertEquals(0.3f, activity.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void outlineTapGoesToItsPage() {
        click(R.id.rc_outline);
        AdapterView<?> outline = panel();
        assertEquals("Part 4", outline.getItemAtPosition(3).toString());
        // The fourth outline entry points at page index 3, which shows as 4/5.
        outline.performItemClick(null, 3, 0);
        assertEquals("4/5", page());
    }

    @Test
    public void rotationLockFixesAndFreesTheOrientation() {
        click(R.id.rc_rotate);
        // The first tap locks the orientation, and the second returns it to unspecified.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LOCKED, activity.getRequestedOrientation());
        assertEquals(R.drawable.btn_rotate_lock_on, icon(R.id.iv_lock));
        click(R.id.rc_rotate);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());
        assertEquals(R.drawable.btn_rotate_on, icon(R.id.iv_lock));
    }

    @Test
    public void inkTapAddsAnInkInThePenColourAndTheEraserRemovesIt() throws Exception {
        click(R.id.rc_edit);
        assertEquals(2, bar());
        click(R.id.rc_edit_ink);
        AnnotSetting setting = reader.getAnnotSetting();
        // Cell 3, picked through a recycled view, must set the ink line colour.
        pickColourInRecycledCell(3);
        assertEquals(9159498, setting.getLineColor(AnnotToolType.INK));
        // Cell 0 sets one line colour that ink, line, square and circle share.
        pickColour(0);
        for (AnnotToolType type : new AnnotToolType[]{AnnotToolType.INK, AnnotToolType.LINE, AnnotToolType.SQUARE, AnnotToolType.CIRCLE})
            assertEquals(16007990, setting.getLineColor(type));
        // An ink tap adds one ink annotation in that colour and marks the document as edited.
        tap(reader, 100, 100);
        assertEquals(1, annotations(0).size());
        PDAnnotationInk ink = (PDAnnotationInk) annotations(0).get(0);
        assertEquals(16007990, ink.getColor().toRGB());
        assertTrue(reader.getDocument().wasEdited());

        click(R.id.rc_edit_eraser);
        // The eraser removes only an annotation under the tap, so an empty spot leaves the count
        // at 1.
        tap(reader, 100, 300);
        assertEquals(1, annotations(0).size());
        tap(reader, 100, 100);
        assertEquals(0, annotations(0).size());
    }

    @Test
    public void noteAndFreeTextTapsWithTheWarningAndTheCustomColour() throws Exception {
        click(R.id.rc_edit);
        click(R.id.rc_edit_note);
        // The note tool adds a text annotation at the tap.
        tap(reader, 50, 50);
        assertTrue(annotations(0).get(0) instanceof PDAnnotationText);

        click(R.id.rc_edit_text);
        // The first switch to free text shows a warning; ticking cbAsk before OK keeps it from
        // showing again, as the end of this test checks.
        android.app.Dialog warning = latestDialog();
        assertTrue(warning.isShowing());
        ((CheckBox) warning.findViewById(R.id.cbAsk)).setChecked(true);
        warning.findViewById(R.id.btnOK).performClick();
        assertFalse(warning.isShowing());

        pickColourInRecycledCell(2);
        assertEquals(16771899, reader.getAnnotSetting().getFreeTextColor());
        // Cell 9 is the custom cell and opens the colour picker; the picked colour without its
        // alpha becomes the free-text colour.
        pickColour(9);
        MaterialDialog picker = latestMaterialDialog();
        int chosen = ((ColorPicker) picker.getCustomView().findViewById(R.id.picker)).getColor() & 0xFFFFFF;
        picker.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals(chosen, reader.getAnnotSetting().getFreeTextColor());
        tap(reader, 150, 150);
        // Index 1, because the note made earlier is at index 0.
        PDAnnotationFreeText text = (PDAnnotationFreeText) annotations(0).get(1);
        assertEquals(chosen, text.getColor().toRGB());

        click(R.id.rc_edit_text);
        // Switching free text off and on again shows no new warning, so the latest dialog is still
        // the picker.
        click(R.id.rc_edit_text);
        assertSame(picker, latestDialog());
    }

    @Test
    public void annotFeatureAndEditButtonSwitchesHideTheButtons() {
        SimpleReaderControlView control = view(R.id.reader_control);
        // Features are named by strings, and switching INK off hides only the ink button.
        control.enableAnnotFeature("INK", false);
        assertEquals(View.GONE, view(R.id.rc_edit_ink).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rc_edit_eraser).getVisibility());
        // With NOTE:LINK switched off as well, the eraser button is hidden too.
        control.enableAnnotFeature("NOTE:LINK", false);
        assertEquals(View.GONE, view(R.id.rc_edit_eraser).getVisibility());
        control.showEditButton(false);
        assertEquals(View.GONE, view(R.id.rc_edit).getVisibility());
    }

    @Test
    public void saveWritesTheAnnotationsAndCloses() throws Exception {
        click(R.id.rc_edit);
        click(R.id.rc_edit_ink);
        tap(reader, 100, 100);
        clickRipple(view(R.id.bt_save));
        // The activity finishes only after the save, so the test polls for that.
        waitFor(() -> activity.isFinishing());
        // Reloading the file shows the ink saved on its first page.
        assertEquals(1, savedAnnotationCount(book));
    }

    @Test
    public void cancelAsksOnlyForAnEditedDocumentAndDiscardLeavesTheFile() throws Exception {
        click(R.id.rc_edit);
        click(R.id.rc_edit_note);
        tap(reader, 100, 100);
        clickRipple(view(R.id.bt_cancel));
        MaterialDialog ask = latestMaterialDialog();
        // An edited document asks before closing; the negative answer finishes without saving, so
        // the file keeps no annotations.
        assertEquals("Save your changes?", ask.getContentView().getText().toString());
        ask.getActionButton(DialogAction.NEGATIVE).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(0, savedAnnotationCount(book));

        open(book);
        // An unedited document closes at once, and a second tap leaves it finishing.
        clickRipple(view(R.id.bt_cancel));
        assertTrue(activity.isFinishing());
        clickRipple(view(R.id.bt_cancel));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void wrongPasswordAsksAgainUntilTheFileOpens() throws Exception {
        open(pdf("locked.pdf", 0, "secret", "one", "two"));
        // The empty first attempt has already failed, so a password dialog is showing.
        MaterialDialog ask = latestMaterialDialog();
        ask.getInputEditText().setText("wrong");
        ask.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog again = latestMaterialDialog();
        // A wrong password leads to a new dialog, because each failure runs onLoadFinish, which
        // shows a fresh PasswordDialog.
        assertNotSame(ask, again);
        again.getInputEditText().setText("secret");
        again.getActionButton(DialogAction.POSITIVE).performClick();
        // The right password opens the file, and the label shows both pages.
        assertEquals("1/2", page());
    }
}
