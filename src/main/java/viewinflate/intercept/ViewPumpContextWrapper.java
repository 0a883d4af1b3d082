package viewinflate.intercept;

import android.content.Context;
import android.content.ContextWrapper;

import f.t.c.i_2;
import f.t.c.m;
import f.t.c.q;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import viewinflate.intercept.internal.LayoutInflaterWrapper;

/**
 * A context that hands out a LayoutInflaterWrapper for the layout_inflater service, so inflation
 * through this context goes through that wrapper.
 */
public final class ViewPumpContextWrapper extends ContextWrapper {

    static final f.x.e_2[] properties;

    public static final Companion Companion;
    private final f.d_2 inflater;

    static {
        m inflaterProperty = new m(q.a(ViewPumpContextWrapper.class), "inflater", "getInflater()Lio/github/inflationx/viewpump/internal/-ViewPumpLayoutInflater;");
        q.c(inflaterProperty);
        properties = new f.x.e_2[]{inflaterProperty};
        Companion = new Companion(null);
    }

    public static final class Companion
    {
        public Companion(f.t.c.g_2 marker) {
        }
    }

    public ViewPumpContextWrapper(Context context, f.t.c.g_2 marker) {
        super(context);
        // InflaterLazyInit builds the inflater from the base context, never from this wrapper.
        this.inflater = f.a.b(f.e_2.NONE, new InflaterLazyInit(this));
    }

    @Override
    @Nullable
    public Object getSystemService(@NotNull String str) {
        f.d_2 lazyInflater;
        i_2.f(str, "name");
        // Only this one service is replaced; every other name goes to the base context.
        if (i_2.a("layout_inflater", str)) {
            lazyInflater = this.inflater;
            f.x.e_2 property = properties[0];
            LayoutInflaterWrapper layoutInflaterWrapper = (LayoutInflaterWrapper) lazyInflater.getValue();
            return layoutInflaterWrapper;
        }
        return super.getSystemService(str);
    }
}
