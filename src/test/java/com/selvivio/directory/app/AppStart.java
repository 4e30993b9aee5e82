/*
 * Runs one start of the app under Robolectric with native graphics. It creates SplashScreen and
 * follows the activity it launches through AppRun.follow, which also grants a permission prompt
 * met on the way. It waits about two seconds and then prints the screen's class and visible texts
 * and saves a PNG of its decor view. printTexts walks the view tree depth-first.
 */
package com.selvivio.directory.app;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.selvivio.directory.app.activity.SplashScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The start: the backend replacement, then the app from the manifest's launcher up to its first
 * screen, whose activity and visible texts are printed and whose picture goes to target/start.png.
 * Run: mvn test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        System.out.println("backend replacement on " + AppRun.SERVER.baseUrl());
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        Activity screen = AppRun.follow(splash);
        // The deadline is wall-clock time. Each runUntil step advances app time by 100 ms, so
        // delayed work posted by the first screen also runs before it is printed.
        long shown = System.currentTimeMillis() + 2000;
        AppRun.runUntil(() -> System.currentTimeMillis() > shown);
        System.out.println("first screen: " + screen.getClass().getName());
        View root = screen.getWindow().getDecorView();
        printTexts(root);
        // A view that was never laid out reports 0 width or height, and createBitmap refuses a 0
        // size, so each side is at least one pixel.
        Bitmap picture = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }

    static void printTexts(View view) {
        // A view that is not shown is skipped together with all its children, so only texts on
        // screen are printed; empty texts are left out as well.
        if (!view.isShown())
            return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            System.out.println("  " + ((TextView) view).getText());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
    }
}
