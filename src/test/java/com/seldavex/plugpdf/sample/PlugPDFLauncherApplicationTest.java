/*
 * Checks the application's start-up work by calling its onCreate. It covers which licence key is
 * passed on from the JSON key file, when the last-refresh time in SharedPreferences moves
 * depending on the network, and DownloadFileFromURL against a local HTTP server. System.err is
 * swapped for a buffer before each test and restored afterwards, so the refused keys the app logs
 * can be read back.
 */
package com.seldavex.plugpdf.sample;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.seldavex.plugpdf.sample.utils.DownloadFileFromURL;
import com.seldavex.plugpdf.sample.utils.MyConstant;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static com.seldavex.plugpdf.sample.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlugPDFLauncherApplicationTest {
    /**
     * Days since the epoch, the unit in which the stored "time" preference is compared.
     */
    private static final long TODAY = System.currentTimeMillis() / 86400000L;
    /**
     * The same folder and name that the download writes to.
     */
    private final File keyFile = new File(MyConstant.PATH_PDF_WRITER + "pdf_writer.json");
    private final ByteArrayOutputStream err = new ByteArrayOutputStream();
    private PrintStream oldErr;
    private PlugPDFLauncherApplication app;

    @Before
    public void setUp() {
        app = (PlugPDFLauncherApplication) RuntimeEnvironment.getApplication();
        oldErr = System.err;
        // Autoflush puts each logged line into the buffer as soon as it is printed.
        System.setErr(new PrintStream(err, true));
    }

    @After
    public void tearDown() {
        System.setErr(oldErr);
    }

    private void writeKeyFile(String json) throws Exception {
        keyFile.getParentFile().mkdirs();
        Files.write(keyFile.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** What PlugPDF.init was offered and refused, as the app logs it. */
    private String refusedKeys() {
        return err.toString();
    }

    @Test
    public void theStoredKeyReachesTheLicenceCheckAndThePlaceholderWithoutADate() throws Exception {
        writeKeyFile("{\"key\":\"KEY-123\",\"date\":\"2026-12-01\"}");
        // With both a key and a date present, the stored key itself reaches the licence check and
        // shows up in the refusal log.
        app.onCreate();
        waitFor(() -> refusedKeys().contains("licence key refused: KEY-123"));

        // Without a date the stored key is not used; the placeholder is offered instead, so the
        // stored value never appears in the log.
        writeKeyFile("{\"key\":\"KEY-456\"}");
        app.onCreate();
        waitFor(() -> refusedKeys().contains("licence key refused: YOUR_PLUGPDF_LICENSE_KEY"));
        assertFalse(refusedKeys().contains("KEY-456"));
    }

    @Test
    public void theKeyFileIsRefreshedOnceADayWhileTheNetworkIsUp() {
        SharedPreferences preferences = app.getSharedPreferences("PDFWriter", Context.MODE_PRIVATE);
        // The last refresh is set two days back, so a refresh is due.
        preferences.edit().putLong("time", TODAY - 2).commit();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo up = cm.getActiveNetworkInfo();
        // With no active network, onCreate must leave the stored time untouched.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.onCreate();
        assertEquals(TODAY - 2, preferences.getLong("time", 0));

        shadowOf(cm).setActiveNetworkInfo(up);
        app.onCreate();
        // With the network back, the time moves to today.
        assertEquals(TODAY, preferences.getLong("time", 0));
    }

    @Test
    public void downloadReplacesTheFileOnlyWhenItSucceeds() throws Exception {
        // Port 0 lets the system pick a free port, which is read back for the base URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/key.json", exchange -> {
            byte[] body = "{\"key\":\"NEW\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            new DownloadFileFromURL(app).execute(base + "/key.json", "pdf_writer.json");
            // Polls, because execute returns at once while the download runs on the background
            // thread.
            waitFor(() -> keyFile.exists());
            assertEquals("{\"key\":\"NEW\"}", new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8));

            DownloadFileFromURL failing = new DownloadFileFromURL(app);
            failing.execute(base + "/missing.json", "pdf_writer.json");
            // get blocks for the result; the server has no /missing.json context, so it answers
            // 404 and the task returns false.
            assertFalse(failing.get());
            assertEquals("{\"key\":\"NEW\"}", new String(Files.readAllBytes(keyFile.toPath()), StandardCharsets.UTF_8));
            // The folder holds only the key file, so the failed run left no ".part" file behind.
            assertArrayEquals(new String[]{"pdf_writer.json"}, keyFile.getParentFile().list());
        } finally {
            server.stop(0);
        }
    }
}
