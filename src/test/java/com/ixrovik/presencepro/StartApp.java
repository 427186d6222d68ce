package com.ixrovik.presencepro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ixrovik.virtuoso.AppController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cloud.CloudServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start (mvn -B test -Pstart): runs the cloud stand-in, points the app at it, launches the
 * launcher activity, prints the texts it shows and saves a screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        CloudServer cloud = new CloudServer();
        Context ctx = RuntimeEnvironment.getApplication();
        AppController.getInstance(ctx).getSettings().setServerUrl(cloud.url());
        PPApp.isDebug = true; // the emergency notice comes from the server URL, not from the host the code names
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        String name = ctx.getPackageManager().queryIntentActivities(launch, 0).get(0).activityInfo.name;
        Class<? extends Activity> launcher;
        try {
            launcher = (Class<? extends Activity>) Class.forName(name);
        } catch (ClassNotFoundException e) {
            System.out.println("START: no launcher built yet (" + name + " is not in the build)");
            cloud.stop();
            return;
        }
        Activity a = Robolectric.buildActivity(launcher, launch.setClassName(ctx, name)).setup().get();
        System.out.println("START: launched " + name);
        // follow the screens the app opens by itself (the splash's timer, the replies it waits for)
        for (int hop = 0; hop < 5; hop++) {
            Intent next = null;
            for (int i = 0; i < 100 && next == null; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
                Thread.sleep(10);
                next = shadowOf(a).getNextStartedActivity();
            }
            if (next == null || next.getComponent() == null) {
                break;
            }
            a = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
            System.out.println("START: opened " + next.getComponent().getClassName());
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = a.getWindow().getDecorView();
        System.out.println("START: showing " + a.getClass().getName() + " (" + root.getWidth() + "x" + root.getHeight() + " px)");
        print(root);
        Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bmp));
        File out = new File(System.getProperty("start.screenshot", "target/screenshots/start.png"));
        out.getParentFile().mkdirs();
        FileOutputStream stream = new FileOutputStream(out);
        bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
        stream.close();
        System.out.println("START: screenshot " + out + " (" + out.length() + " bytes)");
        cloud.stop();
    }

    private static void print(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println("START: text [" + view.getClass().getSimpleName() + "] " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
