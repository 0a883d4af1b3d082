// Stand-in for the Calligraphy font library's CalligraphyInterceptor, as an interceptor of the
// project's own view-inflation chain (viewinflate.intercept): every TextView it sees inflated gets
// the typeface from the app's assets named by the view's font attribute, or else the default font.
package io.github.inflationx.calligraphy3;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

import viewinflate.intercept.InflateResult;
import viewinflate.intercept.Interceptor;

public class CalligraphyInterceptor implements Interceptor {
    /** Typefaces by asset path; a path that is no font maps to null. */
    private static final Map<String, Typeface> TYPEFACES = new HashMap<>();

    private final CalligraphyConfig config;

    public CalligraphyInterceptor(CalligraphyConfig config) {
        this.config = config;
    }

    @Override
    public InflateResult intercept(Chain chain) {
        InflateResult result = chain.proceed(chain.request());
        View view = result.view();
        if (view instanceof TextView) {
            String path = fontPath(result.context(), result.attrs());
            Typeface typeface = typeface(result.context(), path != null ? path : config.getFontPath());
            if (typeface != null) ((TextView) view).setTypeface(typeface);
        }
        return result;
    }

    private String fontPath(Context context, AttributeSet attrs) {
        if (attrs == null || config.getAttrId() == 0) return null;
        TypedArray values = context.obtainStyledAttributes(attrs, new int[]{config.getAttrId()});
        try {
            return values.getString(0);
        } finally {
            values.recycle();
        }
    }

    /** A missing font leaves the view in the system font. */
    private static Typeface typeface(Context context, String path) {
        if (path == null) return null;
        synchronized (TYPEFACES) {
            if (!TYPEFACES.containsKey(path)) {
                Typeface typeface = null;
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), path);
                } catch (RuntimeException e) {
                    // no such asset, or not a font
                }
                TYPEFACES.put(path, typeface);
            }
            return TYPEFACES.get(path);
        }
    }
}
