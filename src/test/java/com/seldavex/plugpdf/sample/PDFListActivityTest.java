/*
 * Robolectric tests of the PDF list activity, driven through its real views. Each test makes PDF
 * fixtures with TestSupport.pdf, starts the app through RunApp, and measures and lays out the
 * RecyclerView by hand so its rows bind; the rows are then read back as title strings. The tests
 * cover date and name order, lock marks, the hidden ad slot, opening a row in
 * ReaderWithControllerActivity, merging, encrypting a copy, sharing, deleting and the toast for a
 * denied permission. PDFBox reopens the files the app writes to check their text and permissions.
 */
package com.seldavex.plugpdf.sample;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.seldavex.plugpdf.sample.activity.PDFListActivity;
import com.seldavex.plugpdf.sample.activity.ReaderWithControllerActivity;
import com.seldavex.plugpdf.sample.host.RunApp;

import org.apache.pdfbox.Loader;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldavex.plugpdf.sample.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PDFListActivityTest {
    /**
     * The gap between the fixtures' time arguments, so their dates put them in a known order.
     */
    private static final long DAY = 86400000L;
    private File old, locked, recent;

    @Before
    public void setUp() throws Exception {
        // Name order (a, b, c) and date order (a_recent, c_locked, b_old) differ, so the two sorts
        // give different lists; only c_locked has a password.
        old = pdf("b_old.pdf", DAY, null, "old one", "old two");
        locked = pdf("c_locked.pdf", 2 * DAY, "secret", "locked one");
        recent = pdf("a_recent.pdf", 3 * DAY, null, "recent one");
    }

    private RecyclerView list(Activity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_doc);
        // Measured and laid out by hand at an exact 480 by 2000 so the adapter binds its holders
        // and findViewHolderForAdapterPosition can find them.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 2000);
        idle();
        return list;
    }

    private View row(Activity activity, int position) {
        // A position that was not laid out gives a null holder, and this call then throws.
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each shown row as its title, with " (locked)" when its lock mark shows. */
    private List<String> rows(Activity activity) {
        RecyclerView list = list(activity);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            // A row whose frameItem is hidden is an ad slot with nothing to show.
            if (row.findViewById(R.id.frameItem).getVisibility() != View.VISIBLE)
                rows.add("(ad slot hidden)");
            else
                rows.add(((TextView) row.findViewById(R.id.tv_name_doc)).getText()
                        + (row.findViewById(R.id.iv_lock_doc).getVisibility() == View.VISIBLE ? " (locked)" : ""));
        }
        return rows;
    }

    private void tapRow(Activity activity, int position) {
        row(activity, position).findViewById(R.id.ll_item).performClick();
        idle();
    }

    private static String text(File file, String password) throws Exception {
        try (PDDocument doc = Loader.loadPDF(file, password)) {
            // Runs of whitespace collapse to one space, so pages "old one" and "old two" read as
            // "old one old two".
            return new PDFTextStripper().getText(doc).replaceAll("\\s+", " ").trim();
        }
    }

    @Test
    public void listsNewestFirstWithLockMarksAndHidesTheUnfilledAdSlot() throws Exception {
        pdf("d.pdf", 4 * DAY, null, "d");
        pdf("e.pdf", 5 * DAY, null, "e");
        Activity activity = RunApp.start();
        // The time values of 5, 4, 3, 2 and 1 days give e, d, a_recent and c_locked, then the ad
        // slot at index 4, then b_old.
        assertEquals(Arrays.asList("e.pdf", "d.pdf", "a_recent.pdf", "c_locked.pdf (locked)", "(ad slot hidden)", "b_old.pdf"),
                rows(activity));
    }

    @Test
    public void deniedStoragePermissionGivesAToast() {
        PDFListActivity activity = Robolectric.buildActivity(PDFListActivity.class).setup().get();
        // Calls the result handler directly with a denial for the activity's request code.
        activity.onRequestPermissionsResult(201, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("Permission denied to read your External storage", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sortsByNameAndDateKeepTheLockMarksOnTheirFiles() throws Exception {
        Activity activity = RunApp.start();
        // Name order, then date order again; the lock mark follows c_locked to its new row each
        // time.
        shadowOf(activity).clickMenuItem(R.id.btnSortName);
        assertEquals(Arrays.asList("a_recent.pdf", "b_old.pdf", "c_locked.pdf (locked)"), rows(activity));
        shadowOf(activity).clickMenuItem(R.id.btnSortDate);
        assertEquals(Arrays.asList("a_recent.pdf", "c_locked.pdf (locked)", "b_old.pdf"), rows(activity));
    }

    @Test
    public void tapOpensTheFileInTheReader() throws Exception {
        Activity activity = RunApp.start();
        // In date order row 1 is c_locked, so its absolute path must arrive as the "file" extra.
        tapRow(activity, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(ReaderWithControllerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(locked.getAbsolutePath(), started.getStringExtra("file"));
    }

    @Test
    public void mergesTwoFilesAskingALockedOneForItsPassword() throws Exception {
        Activity activity = RunApp.start();
        activity.findViewById(R.id.floating_bt_merge).performClick();
        // Row 1 is the locked file, so picking it asks for its password first.
        tapRow(activity, 1);
        MaterialDialog password = latestMaterialDialog();
        password.getInputEditText().setText("secret");
        password.getActionButton(DialogAction.POSITIVE).performClick();
        idle();
        // The second pick, b_old, opens the dialog for the output name.
        tapRow(activity, 2);
        MaterialDialog name = latestMaterialDialog();
        ((EditText) name.getCustomView().findViewById(R.id.edt_file_output_name)).setText("joined");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        final File joined = new File(Environment.getExternalStorageDirectory(), "joined.pdf");
        // Polls, because the new row appears only once the merge has finished.
        waitFor(() -> rows(activity).contains("joined.pdf"));
        // Pages come in pick order, locked file first, and the result opens with an empty
        // password.
        assertEquals("locked one old one old two", text(joined, ""));
        assertFalse(name.isShowing());

        // A second merge first backs out of the name dialog, and then reuses the name "joined",
        // which now belongs to an existing file.
        activity.findViewById(R.id.floating_bt_merge).performClick();
        tapRow(activity, 0);
        tapRow(activity, 2);
        MaterialDialog backedOut = latestMaterialDialog();
        backedOut.cancel();
        idle();
        activity.findViewById(R.id.floating_bt_merge).performClick();
        tapRow(activity, 0);
        tapRow(activity, 2);
        name = latestMaterialDialog();
        // Cancelling must not leave the old dialog to be reused; the next merge shows a new one.
        assertNotSame(backedOut, name);
        ((EditText) name.getCustomView().findViewById(R.id.edt_file_output_name)).setText("joined");
        name.getActionButton(DialogAction.POSITIVE).performClick();
        // The name clash keeps the dialog open and only shows a toast.
        assertEquals("A file with this name already exists", ShadowToast.getTextOfLatestToast());
        assertTrue(name.isShowing());
    }

    @Test
    public void locksACopyWithBothPasswordsAndThePermissions() throws Exception {
        Activity activity = RunApp.start();
        activity.findViewById(R.id.floating_bt_lock).performClick();
        // In lock mode, row 2 (b_old) opens the password form.
        tapRow(activity, 2);
        MaterialDialog dialog = latestMaterialDialog();
        View form = dialog.getCustomView();
        ((EditText) form.findViewById(R.id.edt_user_password)).setText("user");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The form refuses with only the user password filled in.
        assertEquals("Enter both passwords", ShadowToast.getTextOfLatestToast());

        ((EditText) form.findViewById(R.id.edt_owner_password)).setText("owner");
        ((CheckBox) form.findViewById(R.id.cb_copy_content)).setChecked(true);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        // The copy takes the name with "-encrypt" before the extension and is listed with a lock
        // mark.
        waitFor(() -> rows(activity).contains("b_old-encrypt.pdf (locked)"));
        File copy = new File(Environment.getExternalStorageDirectory(), "b_old-encrypt.pdf");
        try {
            // Opening with an empty password must fail, which shows a user password was set.
            Loader.loadPDF(copy, "").close();
            fail("opened without a password");
        } catch (InvalidPasswordException expected) {
        }
        try (PDDocument doc = Loader.loadPDF(copy, "user")) {
            AccessPermission permission = doc.getCurrentAccessPermission();
            // The ticked copy-content box grants extraction, while modifying and annotating stay
            // denied under the user password.
            assertTrue(permission.canExtractContent());
            assertFalse(permission.canModify());
            assertFalse(permission.canModifyAnnotations());
        }
        // The owner password opens the full text as well.
        assertEquals("old one old two", text(copy, "owner"));
    }

    @Test
    public void rowMenuSharesAndDeletesTheFile() throws Exception {
        Activity activity = RunApp.start();
        // Row 0 is a_recent; menu item 0 shares the file and item 1 deletes it.
        rowMenu(activity, 0, 0);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The file is sent as a file URI with the PDF MIME type, wrapped in a chooser.
        assertEquals(Uri.fromFile(recent), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("application/pdf", send.getType());

        rowMenu(activity, 0, 1);
        assertFalse(recent.exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // The remaining rows keep date order after the deletion.
        assertEquals(Arrays.asList("c_locked.pdf (locked)", "b_old.pdf"), rows(activity));
    }

    private void rowMenu(Activity activity, int position, int item) {
        row(activity, position).findViewById(R.id.iv_more).performClick();
        idle();
        // The row menu is the latest PopupWindow, whose content is a ListView; the click is
        // simulated at the given position.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView menu = (ListView) popup.getContentView();
        menu.performItemClick(null, item, 0);
        idle();
    }
}
