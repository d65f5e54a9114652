/*
 * Builds the launcher activity with Robolectric, then advances the paused main looper in 50 ms
 * slices until the end time. Each activity in this package that the app starts is built in turn,
 * so screen always holds the newest one. The optional commands are sent once, on the first slice
 * after the midpoint. After the loop, the last screen's decor view is walked for texts and drawn
 * into a bitmap.
 */
package com.ralvatix.ice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in its host (Robolectric) from the manifest's launcher intent, with the train's
 * server stand-in running in the test hosts' namespace, lets it run for -Dstart.seconds (default
 * 10), following the activities it opens, then prints the visible screen's texts and saves it as
 * target/screen.png. -Dstart.mobile=NUMBER starts as a returning user with that number;
 * -Dstart.commands="washroom 1;alarm 10KM AGC" are typed to the server halfway through. Not a
 * test: the plain test run skips it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    @Test
    public void start() throws Exception {
        // The try-with-resources closes the network whether run returns normally or throws.
        try (TrainNet net = TrainNet.start()) {
            run(net);
        }
    }

    private void run(TrainNet net) throws Exception {
        Application app = AppTestSupport.phone(TrainNet.SERVER);
        // The number is stored before the launcher activity is built, so that activity already
        // sees it on its first start.
        if (System.getProperty("start.mobile") != null) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString("mobile_number", System.getProperty("start.mobile")).commit();
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = open(intent);
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 10);
        // The midpoint between now and the end, so with the default 10 s the commands go out after
        // about 5 s.
        long half = (System.currentTimeMillis() + end) / 2;
        String commands = System.getProperty("start.commands", "");
        while (System.currentTimeMillis() < end) {
            // commands is emptied after the first send, so each command is typed once. "washroom
            // 1;alarm 10KM AGC" splits into two commands.
            if (commands.length() > 0 && System.currentTimeMillis() > half) {
                for (String command : commands.split(";")) {
                    net.server.type(command.trim());
                }
                commands = "";
            }
            // The real sleep moves the wall clock toward end, and idleFor runs the main-looper
            // tasks that fall due within the next 50 ms of the looper's clock.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // Drains every intent started during the slice. When several intents arrive in one
            // slice, the last in-package one becomes the screen.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
                // Implicit intents with no component, and intents for other packages, are passed
                // over.
                if (next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                    screen = open(next);
                }
            }
        }
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getSimpleName());
        printTexts(root);
        // createBitmap throws on a zero width or height, so the decor view must already have been
        // laid out by setup and the looper steps.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The target folder is resolved against the working directory and must already exist, or
        // opening the stream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved target/screen.png");
    }

    @SuppressWarnings("unchecked")
    private static Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // setup takes the activity through create, start, post-create, resume and visible, so the
        // returned activity is already showing.
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static void printTexts(View view) {
        // A view that is not VISIBLE stops the walk for its whole subtree, so texts under an
        // invisible or gone parent are not printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped; each printed text is indented by two spaces.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
