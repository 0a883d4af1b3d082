/*
 * Builds a screen and checks two things: every TextView on it measures text like the asset font,
 * and every view in its tree came out of the ViewPump interceptor chain. Native graphics mode
 * makes measureText use real font metrics. Comparing the widths of a sample string checks the face
 * without comparing Typeface objects.
 */
package com.alvenor.hexchest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

import viewinflate.intercept.InflateResult;
import viewinflate.intercept.ViewPump;

/** A screen's layout inflates through the wrapped context and the font interceptor set up by GameApplication. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FontInflationTest {

    @Test
    public void screenTextsAreInTheAssetFont() {
        MiniGamesActivity activity = Robolectric.buildActivity(MiniGamesActivity.class).create().get();
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), views);
        Typeface asset = Typeface.createFromAsset(activity.getAssets(), "fonts/hextech_normal_regular.otf");
        int texts = 0;
        for (View view : views) {
            if (!(view instanceof TextView)) continue;
            texts++;
            // Widths of the same sample string must agree within 0.001.
            assertEquals(width(asset), width(((TextView) view).getTypeface()), 0.001f);
        }
        assertTrue(texts > 0);
        // Without this check, the test would also pass if the asset font measured the same as the
        // default face.
        assertNotEquals(width(Typeface.DEFAULT), width(asset), 0.001f);
    }

    @Test
    public void everyInflatedViewPassesTheInterceptorChain() {
        List<String> names = new ArrayList<>();
        Set<View> created = Collections.newSetFromMap(new IdentityHashMap<>());
        // Records each requested tag name and each view the chain returns. The identity set
        // compares views by reference. init replaces the static pump, which stays in place for
        // later tests in the same process.
        ViewPump.init(ViewPump.builder().addInterceptor(chain -> {
            names.add(chain.request().getName());
            InflateResult result = chain.proceed(chain.request());
            created.add(result.view());
            return result;
        }).build());
        // Built after init, so this activity's inflation goes through the recording pump.
        MiniGamesActivity activity = Robolectric.buildActivity(MiniGamesActivity.class).create().get();
        List<View> views = new ArrayList<>();
        collect(activity.findViewById(android.R.id.content), views);
        // Layout tags arrive unqualified, as "TextView", not with a package name.
        assertTrue(names.contains("TextView"));
        // Every view in the content tree, the content root included, must have come back from the
        // chain; view.toString names the one that fails.
        for (View view : views) assertTrue(view.toString(), created.contains(view));
    }

    private static float width(Typeface typeface) {
        Paint paint = new Paint();
        paint.setTypeface(typeface);
        return paint.measureText("Hextech chest WWW iii");
    }

    private static void collect(View view, List<View> out) {
        out.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), out);
        }
    }
}
