/*
 * Drives the RecyclerView of PDF files, binding each FilePDF in list_pdf together with the lock
 * flag at the same index in docLocks. A tap on a row does one of three things, chosen by mode
 * flags the caller sets. In merge mode it feeds the file to MergePDF, in lock mode it hands it to
 * EncryptPDF, and otherwise it opens ReaderWithControllerActivity with the file's path. The
 * overflow menu shares or deletes the file, and deletion removes the entry from both lists at the
 * same index. Rows titled "ads_native" show a native ad instead of a file.
 */
package com.seldavex.plugpdf.sample.adapter;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.andexert.library.RippleView;
import com.seldavex.plugpdf.core.PDFDocument;
import com.seldavex.plugpdf.sample.R;
import com.seldavex.plugpdf.sample.activity.ReaderWithControllerActivity;
import com.seldavex.plugpdf.sample.model.FilePDF;
import com.seldavex.plugpdf.sample.utils.EncryptPDF;
import com.seldavex.plugpdf.sample.utils.MergePDF;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import java.io.File;
import java.util.ArrayList;

public class RvPdfAdapter extends RecyclerView.Adapter<RvPdfAdapter.RecyclerViewHolder> {
    private Activity context;
    /**
     * Parallel to docLocks: both lists must keep the same length and order, since binding and
     * deletion index them with one position.
     */
    private ArrayList<FilePDF> list_pdf;
    private boolean is_lock;
    private boolean is_merge;
    /**
     * Copies of mergePDF's source documents, refetched on each tap in merge mode before deciding
     * which one to fill.
     */
    private PDFDocument srcDoc1;
    private PDFDocument srcDoc2;
    private ArrayList<Boolean> docLocks;

    private MergePDF mergePDF;
    /**
     * MergePDF gets this adapter and the same list objects passed in here.
     */
    public RvPdfAdapter(Activity context, ArrayList<FilePDF> list_pdf, ArrayList<Boolean> docLocks) throws Exception{
        this.context = context;
        this.list_pdf = list_pdf;
        this.docLocks = docLocks;
        mergePDF = new MergePDF(context, this, list_pdf, docLocks);
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.pdf_list_item, parent, false);
        return new RecyclerViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder viewHolder, final int position) {
        //Show loading ads
        if (list_pdf.get(position).getTitle().equals("ads_native")) {
            viewHolder.frameItem.setVisibility(View.VISIBLE);
            viewHolder.ll_item.setVisibility(View.GONE);
            //Load ads and set visible
            viewHolder.nativeAdView.setVisibility(View.VISIBLE);
            // The frame is shown before the ad arrives and hidden only if loading fails; a new
            // listener and request are set on every bind of the row.
            viewHolder.nativeAdView.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    viewHolder.frameItem.setVisibility(View.GONE);
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    viewHolder.frameItem.setVisibility(View.VISIBLE);
                }
            });
            AdRequest adRequest = new AdRequest.Builder()
                    .build();

            viewHolder.nativeAdView.loadAd(adRequest);
        }else{
        // Resets the visibility the ad branch changes, so a file row shows its content and not the
        // ad view.
        viewHolder.frameItem.setVisibility(View.VISIBLE);
        viewHolder.nativeAdView.setVisibility(View.GONE);
        viewHolder.ll_item.setVisibility(View.VISIBLE);
        String name = list_pdf.get(position).getTitle();
        // Names of 26 characters or more keep only the first 15 and last 10 around an ellipsis: a
        // 30-character name shows as 28 characters, with the file's ending kept.
        if (name.length() < 26)
            viewHolder.tv_name.setText(name);
        else {
            String new_name = name.substring(0, 15) + "..." + name.substring(name.length() - 10);
            viewHolder.tv_name.setText(new_name);
        }
        // INVISIBLE rather than GONE keeps the lock icon's space, so locked and unlocked rows lay
        // out alike.
        if (docLocks.get(position))
            viewHolder.iv_lock_doc.setVisibility(View.VISIBLE);
        else
            viewHolder.iv_lock_doc.setVisibility(View.INVISIBLE);
        viewHolder.ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Merge mode is checked first, so it takes precedence when both flags are set.
                if (is_merge) {//open pdf to merge
                    File targetPDF = list_pdf.get(position).getFile();
                    srcDoc1 = mergePDF.getSrcDoc1();
                    srcDoc2 = mergePDF.getSrcDoc2();
                    // With no first source yet, the tapped file goes to mergePDF.openDocument, the
                    // external storage root is passed to setPath_merge and a toast asks for the
                    // second file; the next tap fills the second source, and once both are set
                    // further taps do nothing.
                    if(srcDoc1 == null){
                        mergePDF.openDocument(targetPDF.getAbsolutePath(), "");
                        mergePDF.setPath_merge(Environment.getExternalStorageDirectory().toString());
                        Toast.makeText(context, R.string.dialog_merge_select_second_file, Toast.LENGTH_LONG).show();
                    }else if(srcDoc2 == null){
                        mergePDF.openDocument(targetPDF.getAbsolutePath(), "");
                    }
                } else if (is_lock) {
                    // The instance is not kept; its work starts in the constructor, which receives
                    // this adapter, the file and both lists.
                    new EncryptPDF(context, RvPdfAdapter.this, list_pdf.get(position).getFile(), list_pdf, docLocks);
                } else {
                    //open pdf to view
                    if (!list_pdf.get(position).getTitle().equals("ads_native")){
                        Intent readIntent = new Intent(context, ReaderWithControllerActivity.class);
                        readIntent.putExtra("file", list_pdf.get(position).getFile().getAbsolutePath());
                        readIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(readIntent);
                    }
                }
            }
        });
        //More select
        viewHolder.iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final PopupMenu popup = new PopupMenu(context, viewHolder.iv_more);
                //Inflating the Popup using xml file
                popup.getMenuInflater().inflate(R.menu.menu_item, popup.getMenu());
                //registering popup with OnMenuItemClickListener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

                    public boolean onMenuItemClick(MenuItem item) {

                        // Share and delete close the menu and report the click as handled; any
                        // other item only closes it and returns false.
                        int id = item.getItemId();
                        if (id == R.id.share_file) {
                            shareFile(list_pdf.get(position).getFile());
                            popup.dismiss();
                            return true;
                        } else if (id == R.id.delete_file) {
                            // position was captured when the row was bound; after a removal,
                            // notifyDataSetChanged rebinds every row so later listeners use
                            // updated positions.
                            deleteFile(list_pdf.get(position), position);
                            popup.dismiss();
                            return true;
                        }
                        popup.dismiss();
                        return false;
                    }
                });

                popup.show();//showing popup menu
            }
        });}
    }


    @Override
    public int getItemCount() {
        return list_pdf.size();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Returning the position gives every row its own view type, and RecyclerView reuses holders
     * only within a type, so a holder is only ever rebound to the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    /**
     * Read on each row tap, so switching modes takes effect without rebinding.
     */
    public void setMerge(boolean is_merge) {
        this.is_merge = is_merge;
    }

    public void setLock(boolean is_lock) {
        this.is_lock = is_lock;
    }

    private void shareFile(File file) {
        Uri fileUri = Uri.fromFile(file);
        Intent msg = new Intent(Intent.ACTION_SEND);
        msg.putExtra(Intent.EXTRA_STREAM, fileUri);
        msg.setType("application/pdf");
        context.startActivity(Intent.createChooser(msg, "Send file to.."));
    }

    /**
     * Deletes the file's MediaStore row by matching its DATA path, then broadcasts a media-scan
     * request for the same path; the list entries are removed only when the returned count is not
     * -1.
     */
    private void deleteFile(Context context, final FilePDF filePDF, final int pos) {
        ContentResolver contentResolver = context.getContentResolver();
        Uri filesUri = MediaStore.Files.getContentUri("external");

        // Which rows we're interested in.
        String selection = MediaStore.Files.FileColumns.DATA + "=?";
        String[] selectionArgs = new String[]{filePDF.getFile().getPath()};

        int row = contentResolver.delete(filesUri, selection, selectionArgs);
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                Uri.fromFile(filePDF.getFile())));
        if (row != -1) {
            list_pdf.remove(pos);
            docLocks.remove(pos);
            notifyDataSetChanged();
            Toast.makeText(context, context.getResources().getString(R.string.notify_delete_file), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes the file on disk; list entries are removed only when delete succeeds, and a file
     * that no longer exists leaves both lists and the screen unchanged with no message.
     */
    private void deleteFile(final FilePDF filePDF, final int pos) {
        if (filePDF.getFile().exists()) {
            boolean isSuccess = filePDF.getFile().delete();
            if (isSuccess) {
                list_pdf.remove(pos);
                docLocks.remove(pos);
                notifyDataSetChanged();
                Toast.makeText(context, context.getResources().getString(R.string.notify_delete_file), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(context, context.getResources().getString(R.string.notify_delete_file_failed), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Holds one row's views; the same layout carries both the file content (ll_item) and the ad
     * view, and binding toggles which one shows.
     */
    public class RecyclerViewHolder extends RecyclerView.ViewHolder {
        ImageView iv_doc, iv_lock_doc, iv_more;
        TextView tv_name;
        LinearLayout ll_item;
        NativeExpressAdView nativeAdView;
        RelativeLayout frameItem;
        RippleView rippleView;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            frameItem = (RelativeLayout) itemView.findViewById(R.id.frameItem) ;
            nativeAdView = (NativeExpressAdView) itemView.findViewById(R.id.nativeAdView);
            rippleView = (RippleView) itemView.findViewById(R.id.rippleView ) ;
            iv_doc = (ImageView) itemView.findViewById(R.id.iv_doc);
            iv_lock_doc = (ImageView) itemView.findViewById(R.id.iv_lock_doc);

            iv_more = (ImageView) itemView.findViewById(R.id.iv_more);

            tv_name = (TextView) itemView.findViewById(R.id.tv_name_doc);

            ll_item = (LinearLayout) itemView.findViewById(R.id.ll_item);
        }
    }

}
