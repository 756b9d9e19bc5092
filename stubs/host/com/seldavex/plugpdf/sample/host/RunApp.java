// The start, run under Robolectric as the Android host: copies the PDFs of the folder named by the
// system property "pdfs" into external storage, keeping their dates, grants storage permission,
// starts the launcher activity that the manifest names, prints each list row (title, locked or not)
// and writes a screenshot of the list screen to target/list-screen.png.
package com.seldavex.plugpdf.sample.host;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldavex.plugpdf.sample.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        File[] pdfs = new File(System.getProperty("pdfs", ".")).listFiles();
        if (pdfs == null)
            throw new IllegalArgumentException("give a folder of PDFs with -Dpdfs=<folder>");
        for (File pdf : pdfs) {
            if (pdf.getName().toLowerCase().endsWith(".pdf")) {
                File copy = new File(Environment.getExternalStorageDirectory(), pdf.getName());
                Files.copy(pdf.toPath(), copy.toPath());
                copy.setLastModified(pdf.lastModified());
            }
        }
        Activity activity = start();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_doc);
        RecyclerView.Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            shadowOf(Looper.getMainLooper()).idle();
            if (row.itemView.findViewById(R.id.ll_item).getVisibility() != View.VISIBLE)
                continue;
            String title = ((TextView) row.itemView.findViewById(R.id.tv_name_doc)).getText().toString();
            boolean locked = row.itemView.findViewById(R.id.iv_lock_doc).getVisibility() == View.VISIBLE;
            System.out.println(title + "\t" + (locked ? "locked" : "not locked"));
        }
        View root = activity.getWindow().getDecorView().getRootView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/list-screen.png").getAbsoluteFile();
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png);
    }

    /** Starts the launcher activity, storage permission granted, and waits for its list. */
    public static Activity start() throws Exception {
        MediaStoreProvider.register();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.rv_doc);
        for (int i = 0; i < 500 && list.getAdapter() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }
}
