package com.example.trade;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubs.StubServers;

/**
 * The start command's host: starts the stand-in servers, points the app at their app.xml, creates
 * StockMain and runs the main looper. Each time the screen changes (the top window or its texts
 * apart from digits), it prints the visible texts and saves the top window as
 * target/screens/NN-name.png; toasts are printed as they come. The test run leaves it out (pom);
 * -Dlaunch=N sets the run time in seconds (default 60): mvn test -Dtest=Launcher -Dlaunch=60
 * -Drobolectric.graphicsMode=NATIVE draws real pictures where Robolectric has its native
 * graphics (not on Linux Arm); without it the PNGs are flat.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class Launcher {

    @Test
    public void launch() throws Exception {
        String launch = System.getProperty("launch", "");
        long seconds = launch.matches("[0-9]+") ? Long.parseLong(launch) : 60;

        StubServers servers = StubServers.start(0, 0, 0);
        try {
            String configUrl = servers.appXmlUrl();
            RuntimeEnvironment.getApplication().getSharedPreferences("Stock", 0).edit()
                    .putString("config_url", configUrl).commit();
            System.out.println("launcher: config " + configUrl + ", running " + seconds + " s");

            ActivityController<StockMain> controller = Robolectric.buildActivity(StockMain.class).setup();
            StockMain activity = controller.get();
            File dir = new File("target/screens");
            dir.mkdirs();

            String lastScreen = "";
            int shots = 0;
            int toasts = 0;
            long end = System.currentTimeMillis() + seconds * 1000L;
            while (System.currentTimeMillis() < end && !activity.isFinishing()) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                Thread.sleep(50);

                while (toasts < ShadowToast.shownToastCount()) {
                    toasts++;
                    System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
                }

                Dialog top = topDialog();
                View root = top != null ? top.getWindow().getDecorView() : activity.getWindow().getDecorView();
                String name = top != null ? "dialog" : "page" + activity.currentPage;
                List<String> texts = new ArrayList<String>();
                visibleTexts(root, texts);
                // Digits left out, so ticking prices alone do not make a new screen.
                String screen = name + texts.toString().replaceAll("[0-9]", "");
                if (screen.equals(lastScreen)) {
                    continue;
                }
                lastScreen = screen;
                shots++;
                String file = String.format("%02d-%s.png", shots, name);
                System.out.println("== screen " + shots + ": " + name + " (" + file + ")");
                for (String text : texts) {
                    System.out.println("   " + text);
                }
                save(root, new File(dir, file), activity);
            }
        } finally {
            servers.stop();
        }
    }

    /** The last shown dialog that is still showing, or null when the activity is on top. */
    private static Dialog topDialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }

    private static void visibleTexts(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                visibleTexts(group.getChildAt(i), out);
            }
        } else if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if ((text == null || text.length() == 0) && view instanceof EditText) {
                CharSequence hint = ((TextView) view).getHint();
                text = hint == null ? null : "[" + hint + "]";
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
    }

    private static void save(View root, File file, Activity activity) throws IOException {
        int width = root.getWidth();
        int height = root.getHeight();
        if (width == 0 || height == 0) {
            width = activity.getResources().getDisplayMetrics().widthPixels;
            height = activity.getResources().getDisplayMetrics().heightPixels;
            root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
            root.layout(0, 0, root.getMeasuredWidth(), root.getMeasuredHeight());
            width = root.getMeasuredWidth();
            height = Math.max(1, root.getMeasuredHeight());
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
    }
}
