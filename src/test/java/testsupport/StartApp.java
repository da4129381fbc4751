/*
 * Runs as one JUnit test. The stub server starts first, so the app's host settings already point
 * at it when the activity is built and set up. The main looper is then pumped for three seconds,
 * and only after that is the view tree measured, laid out, drawn and walked for texts.
 */
package testsupport;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calletec.android.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the stub API server, launches the home screen under Robolectric,
 * prints the screen's visible texts and writes a PNG of it to target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        System.out.println("Stub API server: " + TestServer.start());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // waitFor with an always-true condition returns after a single idle pass without sleeping.
        // So the loop below simply keeps idling the main looper for three seconds, letting results
        // posted by background fetches land.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) TestServer.waitFor(() -> true);
        View root = activity.getWindow().getDecorView();
        // EXACTLY specs force a 1080 by 1920 size whatever the window reports. Measure must come
        // before layout and layout before draw, or the views have zero size and draw nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target/start-screen.png");
        // Creates target/ if it is missing. The result is ignored, so a failure shows up as an
        // exception from FileOutputStream instead.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so Android ignores the quality value of 100.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Visible texts:");
        printTexts(root);
        System.out.println("Screen written to " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth-first in drawing order. A view that is not VISIBLE cuts off its whole
     * subtree.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty TextView prints its hint in brackets instead, and prints nothing if it has
            // no hint either.
            if (text.length() > 0) System.out.println("  " + text);
            else if (((TextView) view).getHint() != null) System.out.println("  [" + ((TextView) view).getHint() + "]");
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }
}
