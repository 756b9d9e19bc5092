/*
 * Lists every PDF the media store knows on external storage, marks each entry as locked or not by
 * trying to open it without a password, and shows both in a RecyclerView. Loading starts once
 * storage permissions are held, either at once from onCreate or after the permission callback, and
 * runs on a background task behind a progress dialog. fileList and lockDocs are parallel lists
 * given to the adapter; the two sort menu items reorder fileList and rebuild lockDocs so positions
 * keep matching. The floating menu switches the adapter between merge and lock selection modes.
 */
package com.seldavex.plugpdf.sample.activity;

import android.Manifest;
import android.content.ContentResolver;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.seldavex.plugpdf.core.PDFDocument;
import com.seldavex.plugpdf.core.PlugPDFException;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.adapter.RvPdfAdapter;
import com.seldavex.plugpdf.sample.model.FilePDF;
import com.getbase.floatingactionbutton.FloatingActionButton;
import com.getbase.floatingactionbutton.FloatingActionsMenu;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PDFListActivity extends AppCompatActivity {
    //#Field
    private ArrayList<FilePDF> fileList = new ArrayList<>();
    /**
     * Filled in fileList order, one entry per fileList entry, including ad entries, and refilled
     * after every sort of fileList.
     */
    private ArrayList<Boolean> lockDocs = new ArrayList<>();
    /**
     * Assigned in onCreate; the load task's onPostExecute attaches the adapter to it.
     */
    private RecyclerView rv_doc;
    /**
     * Null until loading finishes, which is why the sort handlers check it before notifying.
     */
    private RvPdfAdapter rvPdfAdapter;


    //#Lifecycle
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_list);

        // Called before the views are looked up: the load task's onPostExecute is posted to the
        // main thread and runs after onCreate returns, so rv_doc is set by the time the adapter is
        // attached.
        checkPermissionForSDK();

        try {
            rv_doc = (RecyclerView) findViewById(R.id.rv_doc);
            LinearLayoutManager llManager = new LinearLayoutManager(this);
            rv_doc.setLayoutManager(llManager);
            rv_doc.setHasFixedSize(true);

            final FloatingActionsMenu menuMultipleActions = (FloatingActionsMenu) findViewById(R.id.multiple_actions);

            final FloatingActionButton floating_bt_merge = (FloatingActionButton) findViewById(R.id.floating_bt_merge);
            floating_bt_merge.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Merge and lock are exclusive modes: each button turns its own mode on and
                    // the other off before showing the selection hint.
                    rvPdfAdapter.setMerge(true);
                    rvPdfAdapter.setLock(false);
                    menuMultipleActions.collapse();
                    Toast.makeText(PDFListActivity.this, getResources().getString(R.string.dialog_merge_select_first_file), Toast.LENGTH_SHORT).show();
                }
            });
            FloatingActionButton floating_bt_lock = (FloatingActionButton) findViewById(R.id.floating_bt_lock);
            floating_bt_lock.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rvPdfAdapter.setLock(true);
                    rvPdfAdapter.setMerge(false);
                    menuMultipleActions.collapse();
                    Toast.makeText(PDFListActivity.this, getResources().getString(R.string.select_lock_file), Toast.LENGTH_SHORT).show();
                }
            });

            menuMultipleActions.addButton(floating_bt_merge);
            menuMultipleActions.addButton(floating_bt_lock);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    //#Method
    public void getPdfFileList() {
        ContentResolver cr = getContentResolver();
        // Queries the shared files collection filtered by the PDF MIME type, which is taken from
        // the extension map rather than a fixed string.
        Uri uri = MediaStore.Files.getContentUri("external");
        String[] projection = {};
        String selection = "mime_type=?";
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension("pdf");
        String[] selectionArgs = {mimeType};

        Cursor fileCursor = cr.query(uri, projection, selection, selectionArgs, null);

        int adsCount = 0;
        while (fileCursor.moveToNext()) {
            // Column index 1 of the row is taken as the file path; rows whose file no longer
            // exists are skipped and do not advance adsCount.
            File myFile = new File(fileCursor.getString(1));
            if (myFile.exists()) {
                FilePDF filePDF = new FilePDF();
                filePDF.setTitle(myFile.getName());
                filePDF.setFile(myFile);
                fileList.add(filePDF);

                // every fourth file is followed by a native ad entry
                adsCount++;
                // adsCount counts only kept files, so an ad entry follows the 4th, 8th, 12th file;
                // with nine files the list holds eleven entries. The ad entry carries the same
                // File as the entry before it, so sorting and lock checks treat it like that file.
                if (adsCount > 1 && adsCount % 4 == 0) {
                    FilePDF filePDFAds = new FilePDF();
                    filePDFAds.setFile(myFile);
                    filePDFAds.setTitle("ads_native");
                    fileList.add(filePDFAds);
                }
            }
        }

        fileCursor.close();
    }

    /**
     * Appends one lock mark per entry in list order, so lockDocs must be cleared before a rebuild
     * or the new marks land after the old ones.
     */
    public void getPdfDocument(ArrayList<FilePDF> list_pdf) {
        for (int i = 0; i < list_pdf.size(); i++) {
            try {
                // Opening with an empty password succeeds only for unprotected files; the document
                // is released right away because only the outcome is needed.
                PDFDocument doc = new PDFDocument(list_pdf.get(i).getFile().getAbsolutePath(), "");
                lockDocs.add(false);
                doc.release();
            } catch (PlugPDFException.WrongPassword e) {
                // A wrong password and any other open failure, such as a damaged file, are both
                // marked as locked.
                lockDocs.add(true);
            } catch (Exception e) {
                lockDocs.add(true);
            }
        }
    }



    //#Permission
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 201 is the request code sent by checkPermissionForSDK.
            case 201:
                // Only the first result is checked; when both permissions were requested that is
                // the read permission, so loading goes ahead even if write was refused.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    loadData();
                } else {
                    Toast.makeText(this, "Permission denied to read your External storage", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }



    //#Menu
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sort_list, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();
        boolean btnSorted = false;

        if (id == R.id.btnSortName) {
            btnSorted = true;
            // Sorting fileList moves entries away from their lock marks, so lockDocs is cleared
            // and rebuilt by reopening every file, here on the main thread.
            if (fileList != null && fileList.size() > 0) {
                Collections.sort(fileList, new Comparator<FilePDF>() {
                    @Override
                    public int compare(FilePDF filePDF1, FilePDF filePDF2) {
                        String name1 = filePDF1.getFile().getName();
                        String name2 = filePDF2.getFile().getName();
                        // String.compareTo orders by character code, so uppercase names come
                        // before lowercase ones, e.g. Zeta.pdf before alpha.pdf.
                        return name1.compareTo(name2);
                    }
                });
                lockDocs.clear();
                getPdfDocument(fileList);
            }

            if (rvPdfAdapter != null) {
                rvPdfAdapter.notifyDataSetChanged();
            }
        } else if (id == R.id.btnSortDate) {
            btnSorted = true;
            if (fileList != null && fileList.size() > 0) {
                Collections.sort(fileList, new Comparator<FilePDF>() {
                    @Override
                    public int compare(FilePDF filePDF1, FilePDF filePDF2) {
                        long modified1 = filePDF1.getFile().lastModified();
                        long modified2 = filePDF2.getFile().lastModified();
                        // Reversed order, newest first: with modified1 = 100 and modified2 = 200
                        // it returns 1, placing the first file after the second.
                        return modified1 < modified2 ? 1 : (modified1 == modified2 ? 0 : -1);
                    }
                });
                lockDocs.clear();
                getPdfDocument(fileList);
            }

            if (rvPdfAdapter != null) {
                rvPdfAdapter.notifyDataSetChanged();
            }
        }

        // The sort items report the event as handled; any other item goes to the default handling.
        return btnSorted || super.onOptionsItemSelected(item);
    }



    ////////////////
    //   ASYNC    //
    ////////////////

    private void checkPermissionForSDK() {
        // Below Android 6 storage permissions are granted at install, so loading starts right
        // away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionRead = ActivityCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int permissionWrite = ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();

            if (permissionRead != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            if (permissionWrite != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (listPermissionsNeeded.size() > 0) {
                // Loading is deferred to onRequestPermissionsResult when any permission is
                // missing.
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 201);
            } else {
                loadData();
            }
        } else {
            loadData();
        }
    }

    private void loadData() {
        new AsyncTask<Void, Void, Void>() {

            MaterialDialog load_all_file_progress;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // Shown before the background work starts; it cannot be dismissed by touching
                // outside and stays up until onPostExecute dismisses it.
                load_all_file_progress = new MaterialDialog.Builder(PDFListActivity.this)
                        .content(R.string.progress_load_all_file_pdf)
                        .progress(true, 0)
                        .build();
                load_all_file_progress.setCanceledOnTouchOutside(false);
                load_all_file_progress.show();
            }

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // Runs on a worker thread; any failure here, including a failed query, is
                    // caught, so onPostExecute still builds the adapter from whatever was
                    // collected.
                    getPdfFileList();

                    // Newest first is the initial order, the same order as the date sort in the
                    // menu. The lock marks are filled after the sort, in the same order.
                    Collections.sort(fileList, new Comparator<FilePDF>() {
                        @Override
                        public int compare(FilePDF filePDF1, FilePDF filePDF2) {
                            long modified1 = filePDF1.getFile().lastModified();
                            long modified2 = filePDF2.getFile().lastModified();
                            return modified1 < modified2 ? 1 : (modified1 == modified2 ? 0 : -1);
                        }
                    });
                    getPdfDocument(fileList);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                try {
                    // The adapter is built from fileList and lockDocs only after both are filled
                    // and in matching order.
                    rvPdfAdapter = new RvPdfAdapter(PDFListActivity.this, fileList, lockDocs);
                    rv_doc.setAdapter(rvPdfAdapter);
                    load_all_file_progress.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.execute();
    }
}
