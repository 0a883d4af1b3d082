package viewinflate.intercept;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The outcome of an inflation request: the view created (null when nothing could create it), with
 * the name, context and attributes it was created from.
 */
public final class InflateResult {
    @Nullable
    private final View view;
    @NotNull
    private final String name;
    @NotNull
    private final Context context;
    @Nullable
    private final AttributeSet attrs;

    public InflateResult(@Nullable View view, @NotNull String name, @NotNull Context context, @Nullable AttributeSet attrs) {
        this.view = view;
        this.name = name;
        this.context = context;
        this.attrs = attrs;
    }

    @Nullable
    public View view() {
        return this.view;
    }

    @NotNull
    public String name() {
        return this.name;
    }

    @NotNull
    public Context context() {
        return this.context;
    }

    @Nullable
    public AttributeSet attrs() {
        return this.attrs;
    }
}
