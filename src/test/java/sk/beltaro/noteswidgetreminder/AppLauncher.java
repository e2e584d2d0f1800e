/*
 * Boots the app under Robolectric with native graphics. It renders the home-screen widget and the
 * launcher activity offscreen, saves each as a PNG and prints the texts that were visible.
 * WidgetHost, installed as a shadow, places the widget and fills its list. shoot() sizes, lays out
 * and draws any view into a bitmap, and shown() walks the view tree to collect visible text. The
 * PNG paths are relative to the working directory.
 */
package sk.beltaro.noteswidgetreminder;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import sk.beltaro.noteswidgetreminder.services.WidgetHost;

/**
 * The start command (README "Start"), kept out of the test run by its name: the host's part only.
 * Robolectric creates MyApplication, the home screen places NotesWidget and shows its rows, the
 * launcher icon opens the launcher activity; both are drawn to target/*.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetHost.class, qualifiers = "w360dp-h720dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Started " + app.getClass().getName());

        View widget = WidgetHost.widgetView(WidgetHost.placeWidget());
        ListView rows = WidgetHost.showRows(widget, 680, 520);
        // The widget gets a dark opaque backdrop and is drawn at the same 680 by 520 pixels its
        // rows were shown at.
        shoot(widget, 680, 520, "target/widget.png", 0xFF37474F);
        System.out.println("target/widget.png, NotesWidget on the home screen (" + rows.getCount() + " notes): " + shown(widget));

        // The launch intent's component names the launcher activity. Its class is loaded by name,
        // so the test needs no compile-time reference to it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        View decor = screen.getWindow().getDecorView();
        // 720 by 1440 pixels is the 360 by 720 dp screen from the qualifiers at xhdpi, where one
        // dp is two pixels.
        shoot(decor, 720, 1440, "target/settings.png", 0xFFFFFFFF);
        System.out.println("target/settings.png, " + launcher.getSimpleName() + ": " + shown(decor));
    }

    private static void shoot(View view, int width, int height, String file, int backdrop) throws Exception {
        // Measuring with EXACTLY specs and laying out at the origin forces the requested size
        // before drawing, whatever size the view had before.
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The backdrop is painted first, so transparent parts of the view show it in the PNG.
        canvas.drawColor(backdrop);
        view.draw(canvas);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** The texts on screen, in drawing order. */
    private static List<String> shown(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(shown(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
