package viewinflate.intercept.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.List;

import viewinflate.intercept.InflateRequest;
import viewinflate.intercept.ViewPump;

/**
 * A LayoutInflater that creates every view through the ViewPump's interceptor chain. The chain's
 * last step asks the factories set on this inflater (newest first, as LayoutInflater does) and,
 * when none of them makes the view, creates it the usual way.
 */
public final class LayoutInflaterWrapper extends LayoutInflater {

    /** Packages tried, in order, for a tag without a package ("TextView"). */
    private static final String[] PREFIXES = {"android.widget.", "android.webkit.", "android.app.", "android.view."};

    /** This inflater's own factory, installed once a factory is set or the first layout inflates. */
    @Nullable
    private PumpFactory factory;

    public LayoutInflaterWrapper(@NotNull LayoutInflater original, @NotNull Context newContext, boolean cloned) {
        super(original, newContext);
        // A clone starts with the factories of the inflater it was cloned from, in a factory of its
        // own, so factories set on the clone leave the original as it was.
        if (original instanceof LayoutInflaterWrapper && ((LayoutInflaterWrapper) original).factory != null) {
            install(((LayoutInflaterWrapper) original).factory.delegates);
        }
    }

    @Override
    public LayoutInflater cloneInContext(Context newContext) {
        return new LayoutInflaterWrapper(this, newContext, true);
    }

    @Override
    public void setFactory2(Factory2 factory) {
        if (this.factory == null) install(new ArrayList<>());
        this.factory.delegates.add(0, factory);
    }

    @Override
    public View inflate(XmlPullParser parser, @Nullable ViewGroup root, boolean attachToRoot) {
        if (this.factory == null) install(new ArrayList<>());
        return super.inflate(parser, root, attachToRoot);
    }

    private void install(List<Factory2> delegates) {
        this.factory = new PumpFactory(new ArrayList<>(delegates));
        super.setFactory2(this.factory);
    }

    /** Creates a view as LayoutInflater does when no factory makes it. */
    private View create(@Nullable View parent, @NotNull String name, @NotNull Context context, @Nullable AttributeSet attrs) {
        try {
            if (name.indexOf('.') != -1) return createView(context, name, null, attrs);
            for (int i = 0; i < PREFIXES.length - 1; i++) {
                try {
                    return createView(context, name, PREFIXES[i], attrs);
                } catch (ClassNotFoundException e) {
                    // not in this package, try the next one
                }
            }
            return createView(context, name, PREFIXES[PREFIXES.length - 1], attrs);
        } catch (ClassNotFoundException e) {
            throw new InflateException("Binary XML file: Error inflating class " + name, e);
        }
    }

    private final class PumpFactory implements Factory2 {
        final List<Factory2> delegates;

        PumpFactory(List<Factory2> delegates) {
            this.delegates = delegates;
        }

        @Override
        public View onCreateView(@Nullable View parent, @NotNull String name, @NotNull Context context, @NotNull AttributeSet attrs) {
            return ViewPump.get().inflate(new InflateRequest(name, context, attrs, parent, (p, n, c, a) -> {
                for (Factory2 delegate : this.delegates) {
                    View view = delegate.onCreateView(p, n, c, a);
                    if (view != null) return view;
                }
                return create(p, n, c, a);
            })).view();
        }

        @Override
        public View onCreateView(@NotNull String name, @NotNull Context context, @NotNull AttributeSet attrs) {
            return onCreateView(null, name, context, attrs);
        }
    }
}
