/*
 * Reaches the first real screen by letting the splash activity fire its next intent, then opens
 * that intent as a second activity, reads its title and renders its window to a file. Native
 * graphics mode is what makes drawing into a Bitmap produce real pixels.
 */
package com.taldatec.merchant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;

import com.taldatec.merchant.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on this machine: Robolectric is its host. Runs SplashActivity, the launcher,
 * with the stand-ins on loopback, lets the splash delay pass, prints the screen it lands on
 * with its title and writes a PNG of it to target/start.png. Run: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Screens.backend();
        Activity splash = Screens.open(SplashActivity.class, null);
        // Looper time is advanced by three seconds with no real waiting, and the started intent is
        // read once afterwards.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        Intent next = shadowOf(splash).getNextStartedActivity();
        // The class comes from the intent's component, so whichever screen the splash chose is the
        // one opened.
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        Activity shown = Screens.open(screen, next);
        // The support action bar's title is used when the activity has one, else the window title.
        CharSequence title = shown instanceof AppCompatActivity && ((AppCompatActivity) shown).getSupportActionBar() != null
                ? ((AppCompatActivity) shown).getSupportActionBar().getTitle() : shown.getTitle();
        System.out.println("Screen: " + screen.getSimpleName() + " (" + title + ")");

        ImageView banner = (ImageView) shown.findViewById(R.id.login_top_img);
        // The banner exists only on some screens; when it is present, the wait lasts until its
        // image is set, so the picture includes it.
        Screens.waitFor(() -> banner == null || banner.getDrawable() != null);

        View root = shown.getWindow().getDecorView();
        // The decor view is drawn at its laid-out size into an ARGB bitmap.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }
}
