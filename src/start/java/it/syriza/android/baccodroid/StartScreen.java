/*
 * One Robolectric test that runs the app against a local BackOfficeServer and reports its first
 * screen. The server settings are stored before the activity is built, the screen is read and
 * drawn only after setup() has laid it out, and the server is stopped in finally even when a step
 * fails. print walks the view tree depth-first to collect the visible texts and image
 * descriptions.
 */
package it.syriza.android.baccodroid;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.preference.PreferenceManager;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import backoffice.BackOfficeServer;
import it.syriza.android.baccodroid.activity.MainActivity;

/**
 * The app's start on this machine, where Robolectric is its host: starts the stand-in back-office server on
 * 127.0.0.1, points the app's server settings at it, launches MainActivity as the launcher intent would, prints
 * what the screen shows (visible texts and images, the action bar's menu) and writes target/start-screen.png.
 * Run with: mvn -B -Pstart test
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartScreen {

    @Test
    public void start() throws Exception {
        // The app is given the port that the server reports through port(), not the 0 passed here.
        BackOfficeServer server = BackOfficeServer.start(0);
        try {
            // commit writes the settings before it returns, so they are in place when setup() runs
            // MainActivity's start-up below.
            PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                    .putString("serverIPPref", "127.0.0.1")
                    .putInt("jsonPortPref", server.port())
                    .commit();
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setClassName("it.syriza.android.baccodroid", MainActivity.class.getName());
            // setup() takes the activity through create, start and resume and makes it visible, so
            // the decor view is measured and laid out before it is printed and drawn.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();

            StringBuilder out = new StringBuilder("\n==== " + activity.getTitle() + " ====\n");
            print(activity.getWindow().getDecorView(), out);
            // The menu is built by calling onCreateOptionsMenu directly on a new MenuBuilder, not
            // read from the action bar.
            Menu menu = new MenuBuilder(activity);
            activity.onCreateOptionsMenu(menu);
            out.append("Action bar menu:\n");
            for (int i = 0; i < menu.size(); i++) {
                MenuItem item = menu.getItem(i);
                out.append("  [").append(item.getTitle()).append("]\n");
                if (item.hasSubMenu()) {
                    // Only one level of submenu is listed.
                    for (int j = 0; j < item.getSubMenu().size(); j++) {
                        out.append("    - ").append(item.getSubMenu().getItem(j).getTitle()).append('\n');
                    }
                }
            }

            View root = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's laid-out size, which relies on setup() having
            // given it a non-zero width and height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            // With GraphicsMode NATIVE on the class, this draw produces real pixels.
            root.draw(new Canvas(bitmap));
            // The relative path is resolved against the working directory.
            File png = new File("target/start-screen.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream stream = new FileOutputStream(png)) {
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            }
            out.append("Screen picture: ").append(png.getAbsolutePath()).append('\n');
            System.out.println(out);
        } finally {
            // Stopped in finally, so the server does not outlive a failed assertion or exception.
            server.stop();
        }
    }

    /**
     * Returning here for a view that is not VISIBLE skips its whole subtree, since the children
     * are visited only after this check.
     */
    private static void print(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) return;
        // Buttons are TextViews too, so their labels print under the button's class name; a
        // TextView with empty text prints nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(view.getClass().getSimpleName()).append(": ").append(((TextView) view).getText()).append('\n');
        } else if (view instanceof ImageView && view.getContentDescription() != null) {
            out.append("Image: ").append(view.getContentDescription()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
