package dev.ralvilin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: Robolectric creates the Controller application, then this starts the
 * manifest's launcher activity and follows each screen it starts, against the stand-in server.
 * It prints the activity it reaches and saves a picture of that screen as target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestSupport {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull("no launcher activity in the manifest", intent);
        Activity activity = null;
        while (intent != null) {
            // Each screen is built from the class named in the intent that started it. The loop
            // therefore follows any chain of screens without knowing them.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(screen, intent).setup().get();
            System.out.println("Started " + screen.getName());
            // The loop ends once a screen starts nothing that names a component within the wait.
            intent = null;
            // A screen that starts another does so within a few seconds of app time.
            for (int i = 0; i < 60 && intent == null; i++) {
                // 60 rounds of 100 ms give 6 s of looper time. The short real sleep lets
                // background threads post their results.
                shadowOf(getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
                Thread.sleep(20);
                Intent next;
                while ((next = nextStarted(activity)) != null) {
                    // Intents without a component, such as a permission request, are skipped. If
                    // several are started, the last one wins.
                    if (next.getComponent() != null) {
                        intent = next;
                    }
                }
            }
        }
        System.out.println("Reached " + activity.getClass().getName());

        View root = activity.getWindow().getDecorView();
        // Measures and lays out at a fixed 720×1280, so the picture has a known size.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        // The NATIVE graphics mode on the class makes this draw real pixels.
        root.draw(new Canvas(bitmap));
        // Relative to the working directory. The target folder must exist, or FileOutputStream
        // throws.
        File file = new File(System.getProperty("user.dir"), "target/start-screen.png");
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
