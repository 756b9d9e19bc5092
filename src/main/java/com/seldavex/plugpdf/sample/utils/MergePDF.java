/*
 * Combines two PDFs, chosen one after another, into a new file. Each openDocument call fills
 * srcDoc1 first and srcDoc2 next, and only when both are open does it show a dialog asking for the
 * output name. A wrong password re-prompts and retries the same file into the slot that is still
 * empty. Confirming calls mergePDF, which appends srcDoc2's pages to srcDoc1 in a background task,
 * saves, releases both sources and adds the result to the shared file and lock lists. Cancel, back
 * or release also clears path_merge and ends the adapter's merge mode.
 */
package com.seldavex.plugpdf.sample.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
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

public class MergePDF {
    private PDFDocument srcDoc1;
    private PDFDocument srcDoc2;
    /**
     * Folder for the output file; it must be set through setPath_merge before the merge dialog is
     * confirmed, and release clears it.
     */
    private String path_merge;
    private Activity context;
    private RvPdfAdapter rvPdfAdapter;
    /**
     * Shared with the adapter and kept in step with docLocks: a merged file appends one entry to
     * each.
     */
    private ArrayList<FilePDF> list_file;
    private ArrayList<Boolean> docLocks;

    public MergePDF(Activity context, RvPdfAdapter rvPdfAdapter, ArrayList<FilePDF> list_file, ArrayList<Boolean> docLocks) {
        this.context = context;
        this.rvPdfAdapter = rvPdfAdapter;
        this.list_file = list_file;
        this.docLocks = docLocks;
    }

    public void openDocument(final String fileName, String password) {
        try {
            // A failed constructor leaves the slot null, so retrying after a wrong password fills
            // the same slot.
            if (srcDoc1 == null)
                srcDoc1 = new PDFDocument(fileName, password);
            else
                srcDoc2 = new PDFDocument(fileName, password);

            if (srcDoc1 != null && srcDoc2 != null) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                        .title(R.string.app_name)
                        .customView(R.layout.layout_dialog_merge_pdf, false)
                        .negativeText(R.string.dialog_ask_bt_cancel)
                        .positiveText(R.string.dialog_merge_positive)
                        // Back or a touch outside releases the sources as the cancel button does.
                        .cancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                release();
                            }
                        });
                final MaterialDialog dialog_merge_pdf = builder.build();
                dialog_merge_pdf.getActionButton(DialogAction.POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        EditText file_output_name = (EditText) dialog_merge_pdf.getCustomView().findViewById(R.id.edt_file_output_name);
                        // The name is typed without an extension: the path /sdcard/PDF Writer and
                        // the name joined give /sdcard/PDF Writer/joined.pdf.
                        File file_output = new File(path_merge + "/" + file_output_name.getText() + ".pdf");
                        // An existing file is never overwritten; the user gets a toast and can
                        // pick another name.
                        if (!file_output.exists()) {
                            try {
                                // Creates the empty file first, so a bad name or an unwritable
                                // folder can fail here and show the failure toast before any
                                // merging starts.
                                file_output.createNewFile();
                                mergePDF(file_output);
                                dialog_merge_pdf.dismiss();
                            } catch (Exception e) {
                                e.printStackTrace();
                                Toast.makeText(context, R.string.dialog_merge_file_output_failed, Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.dialog_merge_file_output_exists, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                dialog_merge_pdf.getActionButton(DialogAction.NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        release();
                        dialog_merge_pdf.dismiss();
                    }
                });
                dialog_merge_pdf.show();
            }
        } catch (PlugPDFException.WrongPassword wrongPassword) {
            PasswordDialog dialog = new PasswordDialog(context) {

                @Override
                public void onInputtedPassword(String password) {
                    openDocument(fileName, password);
                }
            };

            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
            Toast.makeText(context, R.string.toast_open_failed, Toast.LENGTH_SHORT).show();
        }
    }

    public void mergePDF(final File file_output) {
        new AsyncTask<Void, Void, Void>() {
            MaterialDialog progress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                progress = new MaterialDialog.Builder(context)
                        .content(R.string.dialog_merge_progress)
                        .progress(true, 0)
                        .build();
                progress.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                // Every page index of srcDoc2 from 0 up is handed to srcDoc1.transplantPage, for
                // example 0, 1 and 2 for a three-page document. Then srcDoc1 is written to the
                // output path.
                for (int i = 0; i < srcDoc2.getPageCount(); i++) {
                    srcDoc1.transplantPage(srcDoc2, i);
                }
                srcDoc1.saveAsFile(file_output.getAbsolutePath());
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Releasing here resets both slots, so the next openDocument call starts a new
                // pair with srcDoc1.
                release();
                MediaScannerConnection.scanFile(context, new String[]{file_output.getAbsolutePath()},
                        null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            @Override
                            public void onScanCompleted(String path, Uri uri) {

                            }
                        });
                FilePDF filePDF = new FilePDF();
                filePDF.setTitle(file_output.getName());
                filePDF.setFile(file_output);
                list_file.add(filePDF);
                // The merged file is recorded as not locked.
                docLocks.add(false);
                rvPdfAdapter.notifyItemInserted(rvPdfAdapter.getItemCount());
                Toast.makeText(context, context.getResources().getString(R.string.toast_merge_success) + "\n" + file_output.getAbsolutePath(), Toast.LENGTH_LONG).show();
                progress.dismiss();
            }
        }.execute();
    }


    /**
     * These let callers see which of the two slots are already filled.
     */
    public PDFDocument getSrcDoc1() {
        return srcDoc1;
    }

    public PDFDocument getSrcDoc2() {
        return srcDoc2;
    }

    public void setPath_merge(String path_merge) {
        this.path_merge = path_merge;
    }

    /**
     * Releases and clears both sources, so it expects both to be open; the next openDocument call
     * then fills srcDoc1 again.
     */
    public void release() {
        srcDoc1.release();
        srcDoc2.release();
        srcDoc1 = null;
        srcDoc2 = null;
        path_merge = null;
        rvPdfAdapter.setMerge(false);
    }
}
