/*
 * Starts the app the way the launcher does, by resolving the package's launch intent and building
 * the activity it names. It saves the visible texts and a PNG of the window under target/launch,
 * prints the texts, and asserts that the login screen is shown. NATIVE graphics mode is used so
 * that drawing the window produces real pixels for the PNG.
 */
package com.sina.rwxchina.aichediandianbussiness;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts the app as the launcher does, against the stand-in server, and writes what it shows to
 * target/launch/: texts.txt (its visible texts) and screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchAppTest extends AppTestBase {

    @Test
    public void launcherShowsLoginScreen() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.sina.rwxchina.aichediandianbussiness");
        // The activity class comes from the launch intent's component, so the test follows
        // whatever the manifest declares as the launcher entry.
        Activity activity = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        View screen = activity.getWindow().getDecorView();
        String texts = texts(screen);
        File out = new File("target/launch");
        out.mkdirs();
        Files.write(new File(out, "texts.txt").toPath(), texts.getBytes(StandardCharsets.UTF_8));
        // Bitmap.createBitmap rejects a width or height of 0, so each side is at least 1 in case
        // the window has not been laid out.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream png = new FileOutputStream(new File(out, "screen.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
        }
        System.out.println(texts);
        assertEquals("com.sina.rwxchina.aichediandianbussiness.welcome.LoginActivity", activity.getClass().getName());
        assertTrue(texts.contains("登录"));
    }
}
