/*
 * Context wrapper that answers layout inflater lookups with its own wrapped inflater and passes
 * every other service request on to the wrapped context. The inflater is built on the first such
 * lookup, and the same instance is returned after that.
 */
package viewinflate.intercept;

import android.content.Context;
import android.content.ContextWrapper;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.LazyThreadSafetyMode;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ViewPumpContextWrapper extends ContextWrapper {

    static final KProperty[] properties;

    public static final Companion Companion;
    private final Lazy inflater;

    static {
        PropertyReference1Impl inflaterProperty = new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(ViewPumpContextWrapper.class), "inflater", "getInflater()Lio/github/inflationx/viewpump/internal/-ViewPumpLayoutInflater;");
        Reflection.property1(inflaterProperty);
        properties = new KProperty[]{inflaterProperty};
        Companion = new Companion(null);
    }

    public static final class Companion
    {
        public Companion(DefaultConstructorMarker marker) {
        }
    }

    public ViewPumpContextWrapper(Context context, DefaultConstructorMarker marker) {
        super(context);
        // The inflater is not built here; with LazyThreadSafetyMode.NONE, the initializer runs
        // without locking on the first getValue, in the calling thread.
        this.inflater = LazyKt.lazy(LazyThreadSafetyMode.NONE, new InflaterLazyInit(this));
    }

    @Override
    @Nullable
    public Object getSystemService(@NotNull String name) {
        Intrinsics.checkParameterIsNotNull(name, "name");
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE, the key that
        // LayoutInflater.from asks for.
        if (Intrinsics.areEqual("layout_inflater", name)) {
            return this.inflater.getValue();
        }
        return super.getSystemService(name);
    }
}
