/*
 * Asks for a user and an owner password plus three permission checkboxes for one PDF, then writes
 * an encrypted copy in the background. The constructor opens the file with an empty password. A
 * wrong-password error shows a PasswordDialog whose answer re-enters openDocument, while any other
 * failure ends the adapter's lock mode. Confirming with both passwords filled runs encryptPDF off
 * the main thread, then appends the new file to the shared listFile and docLocks lists and
 * notifies the adapter. Cancel releases the document and also ends lock mode.
 */
package com.seldavex.plugpdf.sample.utils;

import android.app.Activity;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.seldavex.plugpdf.core.PDFDocument;
import com.seldavex.plugpdf.core.PlugPDFException;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.adapter.RvPdfAdapter;
import com.seldavex.plugpdf.sample.model.FilePDF;
import com.seldavex.plugpdf.sample.view.PasswordDialog;

import java.io.File;
import java.util.ArrayList;

public class EncryptPDF {

    /**
     * Opened in openDocument, then either released on cancel or used by encryptPDF, which releases
     * it after saving, so one instance serves one encryption.
     */
    private PDFDocument doc;
    /**
     * These five views are bound in createDialog and read by encryptPDF, so encryptPDF must only
     * run after the dialog has been built.
     */
    private CheckBox modifyContentCb;
    private CheckBox copyContentCb;
    private CheckBox modifyAnnotCb;
    private EditText userPass;
    private EditText ownerPass;

    private Activity context;
    private RvPdfAdapter rvPdfAdapter;
    /**
     * listFile and docLocks are kept in step: each new file appends one entry to both, with true
     * stored for the encrypted copy.
     */
    private ArrayList<FilePDF> listFile;
    private ArrayList<Boolean> docLocks;
    public EncryptPDF(Activity context, RvPdfAdapter rvPdfAdapter, File file, ArrayList<FilePDF> listFile, ArrayList<Boolean> docLocks) {
        this.context = context;
        this.rvPdfAdapter = rvPdfAdapter;
        this.listFile = listFile;
        this.docLocks = docLocks;

        openDocument(file, "");
    }

    /**
     * Reads the three checkboxes into the middle three permission flags and passes the other four
     * as false. It then sets both passwords, saves to destPDF and releases doc.
     */
    public void encryptPDF(String destPDF)
    {
        // Set document security with user password, owner password and permission
        int perm = PDFDocument.getUserAccessPermissions(false, modifyContentCb.isChecked(), copyContentCb.isChecked(), modifyAnnotCb.isChecked(), false, false, false);
        doc.setEncrypt(userPass.getText().toString(), ownerPass.getText().toString(), perm);

        doc.saveAsFile(destPDF);
        doc.release();
    }

    private MaterialDialog createDialog() {
        MaterialDialog dialog_lock = new MaterialDialog.Builder(context)
                .title(R.string.dialog_lock_title)
                .customView(R.layout.layout_encrypt_pdf, true)
                .positiveText(R.string.dialog_pick_color_agree)
                .negativeText(R.string.dialog_pick_color_cancel)
                .build();

        // Binds the input views from the dialog's custom layout into the fields that encryptPDF
        // reads later.
        View view_lock = dialog_lock.getCustomView();
        userPass = (EditText) view_lock.findViewById(R.id.edt_user_password);
        ownerPass = (EditText) view_lock.findViewById(R.id.edt_owner_password);
        modifyContentCb = (CheckBox) view_lock.findViewById(R.id.cb_modify_content);
        copyContentCb = (CheckBox) view_lock.findViewById(R.id.cb_copy_content);
        modifyAnnotCb = (CheckBox) view_lock.findViewById(R.id.cb_modify_annot);
        return dialog_lock;
    }

    public void openDocument(final File fileName, String password) {
        try {
            // The first attempt uses the password given, which is empty when called from the
            // constructor; a rejected password surfaces as the WrongPassword exception handled
            // below.
            doc = new PDFDocument(fileName.getAbsolutePath(), password);

            if (doc != null) {
                final MaterialDialog dialog = createDialog();
                dialog.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both fields must be non-empty; otherwise a toast is shown and the dialog
                        // stays open so the user can edit them.
                        if (userPass.getText().toString().equals("") | ownerPass.getText().toString().equals("")) {
                            Toast.makeText(context, context.getResources().getString(R.string.dialog_lock_not_null), Toast.LENGTH_SHORT).show();
                        } else {
                            new AsyncTask<Void, Void, Void>() {
                                private MaterialDialog progress;
                                // Output goes to the external storage root with a trailing .pdf
                                // stripped: report.pdf becomes report-encrypt.pdf, while scan.PDF
                                // does not match the case-sensitive pattern and becomes
                                // scan.PDF-encrypt.pdf.
                                String file_dest = Environment.getExternalStorageDirectory().toString() + "/"
                                        + fileName.getName().replaceAll("\\.pdf$", "") + "-encrypt.pdf";

                                @Override
                                protected void onPreExecute() {
                                    super.onPreExecute();
                                    progress = new MaterialDialog.Builder(context)
                                            .content(R.string.dialog_progress_lock)
                                            .progress(true, 0)
                                            .build();
                                    progress.show();
                                }

                                @Override
                                protected Void doInBackground(Void... params) {
                                    // Encryption and saving run here on the worker thread;
                                    // encryptPDF also releases doc, and lock mode ends before the
                                    // UI is updated.
                                    encryptPDF(file_dest);
                                    rvPdfAdapter.setLock(false);
                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    super.onPostExecute(aVoid);
                                    progress.dismiss();
                                    // Registers the new file with the media scanner so other apps
                                    // can see it; the completion callback does nothing.
                                    MediaScannerConnection.scanFile(context, new String[]{file_dest},
                                            null,
                                            new MediaScannerConnection.OnScanCompletedListener() {
                                                @Override
                                                public void onScanCompleted(String path, Uri uri) {

                                                }
                                            });
                                    File file = new File(file_dest);
                                    FilePDF filePDF = new FilePDF();
                                    filePDF.setTitle(file.getName());
                                    filePDF.setFile(file);
                                    listFile.add(filePDF);
                                    docLocks.add(true);
                                    rvPdfAdapter.notifyItemInserted(rvPdfAdapter.getItemCount());
                                    Toast.makeText(context, context.getResources().getString(R.string.toast_lock_success) + "\n" + file_dest, Toast.LENGTH_LONG).show();
                                    // The lock dialog is dismissed only after the copy is saved
                                    // and listed, so it stays up while the progress dialog shows.
                                    dialog.dismiss();
                                }
                            }.execute();
                        }
                    }
                });
                dialog.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Cancel also takes the adapter out of lock mode and releases the document.
                        rvPdfAdapter.setLock(false);
                        doc.release();
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        } catch (PlugPDFException.WrongPassword wrongPassword) {
            // Re-prompts and calls openDocument again with the same file, which builds the lock
            // dialog once the password is accepted.
            PasswordDialog dialog = new PasswordDialog(context) {

                @Override
                public void onInputtedPassword(String password) {
                    openDocument(fileName, password);
                }
            };

            dialog.show();
        } catch (Exception e) {
            // Any other open failure is logged and reported, and lock mode ends as on cancel.
            Log.e("PlugPDF", "[ERROR] open fail because, ", e);
            rvPdfAdapter.setLock(false);
            Toast.makeText(context, R.string.toast_open_failed, Toast.LENGTH_SHORT).show();
        }
    }
}
