/*
 * Drives StockMain through the software-update prompt and the crash handler against the local
 * config server. Update tests call startWithUpdatePrompt, which raises the announced version so
 * app.xml offers an update and then waits for main.updDialog. press clicks a dialog button and
 * runs the looper, and waitForStarted drains the activities StockMain has started. The @After step
 * puts the version and androidurl back so later tests on the same servers see no prompt.
 */
package com.example.trade;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.ProgressBar;

import com.example.trade.AppGlobals.AppState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipFile;

/**
 * Issue 13: the software update offered by app.xml (version above 4.5) and the crash report,
 * from StockMain against the stand-in config server.
 */
public class UpdateCrashTest extends AppTestBase {

    /**
     * Action and extras of the intent Android starts for requestPermissions; the test reads the
     * names from it and answers with a result carrying the same keys.
     */
    private static final String REQUEST_PERMISSIONS = "android.content.pm.action.REQUEST_PERMISSIONS";
    private static final String PERMISSION_NAMES = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
    private static final String PERMISSION_RESULTS = "android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS";

    @Before
    public void storageMounted() {
        // The APK is saved under getExternalStorageDirectory, so storage must read as mounted
        // before each test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    @After
    public void restoreVersion() {
        // Skipped when no servers were ever set up.
        if (servers != null) {
            servers.setVersion("4.5");
            // null makes androidurl follow the version again, undoing the browser-page URL that
            // updateUrlThatIsNoApkOpensInBrowser sets.
            servers.config().set("androidurl", null);
        }
    }

    /** OK at the prompt asks for storage (111), downloads the APK with progress and starts its install. */
    @Test
    public void updateDownloadsApkWithProgressAndStartsInstall() throws IOException {
        AlertDialog prompt = startWithUpdatePrompt();
        press(prompt, DialogInterface.BUTTON_POSITIVE);

        // Robolectric records the permission request as an activity started for result, here with
        // request code 111.
        ShadowActivity.IntentForResult asked = shadowOf(main).getNextStartedActivityForResult();
        assertNotNull("no storage permission request", asked);
        assertEquals(REQUEST_PERMISSIONS, asked.intent.getAction());
        assertEquals(111, asked.requestCode);
        String[] names = asked.intent.getStringArrayExtra(PERMISSION_NAMES);
        // The permission is granted in the shadow application so later checks see it. The result
        // array is all zeros, which is PackageManager.PERMISSION_GRANTED for each name.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(main).receiveResult(asked.intent, Activity.RESULT_OK,
                new Intent().putExtra(PERMISSION_NAMES, names).putExtra(PERMISSION_RESULTS, new int[names.length]));
        // the download runs at once: take the progress dialog before the looper can close it
        Dialog progress = topDialog();
        assertNotNull("no progress dialog", progress);
        // Kept for the last assertion, which expects 100 once the download has finished.
        ProgressBar bar = progress.findViewById(R.id.update_progress);
        assertNotNull(bar);
        // The install intent comes before the dialog closes, so the test waits for it first.
        Intent install = waitForStarted(Intent.ACTION_VIEW);
        waitFor("progress dialog closed", () -> !progress.isShowing());

        File apk = new File(Environment.getExternalStorageDirectory(), "Update.apk");
        // Install points at a file Uri for Update.apk in the storage root, with the
        // package-archive MIME type.
        assertEquals(Uri.fromFile(apk), install.getData());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // the stand-in builds the package per request (zip times differ): same size, same version inside
        assertEquals(served(AppState.downloadUrl).length, apk.length());
        try (ZipFile zip = new ZipFile(apk)) {
            String inside = new String(zip.getInputStream(zip.getEntry("assets/stand-in-version.txt")).readAllBytes(),
                    StandardCharsets.UTF_8);
            // The file carries 5.0 because startWithUpdatePrompt set that version, and the default
            // androidurl becomes /download/app-5.0.apk.
            assertTrue(inside, inside.contains("version=5.0"));
        }
        assertEquals(100, bar.getProgress());
    }

    /** Cancel at the prompt goes on with start-up to the login dialog. */
    @Test
    public void cancelAtUpdatePromptGoesOnToLogin() throws IOException {
        AlertDialog prompt = startWithUpdatePrompt();
        press(prompt, DialogInterface.BUTTON_NEGATIVE);
        // Start-up goes on only after the negative button, so the login link appears only then.
        waitFor("login dialog", () -> find(R.id.login_link) != null);
        assertFalse(prompt.isShowing());
        assertEquals(0, main.currentPage);
    }

    /** An androidurl that is no .apk opens in the browser instead of downloading. */
    @Test
    public void updateUrlThatIsNoApkOpensInBrowser() throws IOException {
        // {base} is replaced by the server's base URL when app.xml is built; the path has no .apk
        // ending.
        servers().config().set("androidurl", "{base}/update-page");
        AlertDialog prompt = startWithUpdatePrompt();
        press(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent view = waitForStarted(Intent.ACTION_VIEW);
        assertEquals(Uri.parse(servers.config().base() + "/update-page"), view.getData());
        // No MIME type is set, unlike the APK install intent.
        assertNull(view.getType());
    }

    /**
     * The crash handler is installed at start; its report goes to AppState.appDir. Its
     * uncaughtException always ends in System.exit, so the report is written through
     * saveCrashInfo, the step it takes before exiting.
     */
    @Test
    public void crashHandlerInstalledAtStartWritesReportToLogFolder() throws IOException {
        start();
        assertSame(CrashHandler.INSTANCE, Thread.getDefaultUncaughtExceptionHandler());
        File dir = new File(AppState.appDir);
        // list() gives null when the folder does not exist yet; the count lets the test pass when
        // earlier reports are already there.
        String[] before = dir.list();
        int known = before == null ? 0 : before.length;

        Throwable crash = new IllegalStateException("stand-in crash", new IOException("socket gone"));
        // true means a report was written.
        assertTrue(CrashHandler.INSTANCE.saveCrashInfo(crash));
        File[] files = dir.listFiles((d, name) -> name.endsWith(".txt"));
        assertNotNull(files);
        assertEquals(known + 1, files.length);
        // Uses >= so that, among files with equal times, the last one listed wins.
        File newest = files[0];
        for (File f : files) {
            if (f.lastModified() >= newest.lastModified()) {
                newest = f;
            }
        }
        // Four digits and then five two-digit groups, joined by dashes, with a .txt ending.
        assertTrue(newest.getName().matches("\\d{4}-\\d\\d-\\d\\d-\\d\\d-\\d\\d-\\d\\d\\.txt"));
        String report = new String(Files.readAllBytes(newest.toPath()), StandardCharsets.UTF_8);
        assertTrue(report.contains("java.lang.IllegalStateException: stand-in crash"));
        assertTrue(report.contains("java.io.IOException: socket gone"));
        // The report holds the whole cause chain plus device fields such as MODEL.
        assertTrue(report.contains("MODEL="));
        // With a null throwable nothing is written and the call returns false.
        assertFalse(CrashHandler.INSTANCE.saveCrashInfo(null));
    }

    // ---- steps ----

    private AlertDialog startWithUpdatePrompt() throws IOException {
        // 5.0 is above 4.5, so app.xml offers the update.
        servers().setVersion("5.0");
        startOnly(servers.appXmlUrl());
        waitFor("update prompt", () -> main.updDialog != null && main.updDialog.isShowing());
        // While the prompt is up, the login dialog must not have appeared.
        assertNull(find(R.id.login_link));
        return main.updDialog;
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        // Runs the main looper so the work the click handler posted has happened before the caller
        // asserts.
        idle();
    }

    /** The next activity StockMain starts with this action (others it started before are skipped). */
    private Intent waitForStarted(String action) {
        // One-element array because the lambda can only capture effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(action, () -> {
            // getNextStartedActivity removes each intent it returns, so intents that are skipped
            // are gone and a later call starts after the one found.
            for (Intent i = shadowOf(main).getNextStartedActivity(); i != null; i = shadowOf(main).getNextStartedActivity()) {
                if (action.equals(i.getAction())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static byte[] served(String url) throws IOException {
        // Fetches the APK again over HTTP to learn its served size.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }
}
