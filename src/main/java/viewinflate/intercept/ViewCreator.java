/*
 * Callback that builds a view from a tag name, context and attributes under an optional parent; it
 * may return null.
 */
package viewinflate.intercept;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface ViewCreator {
    @Nullable
    View onCreateView(@Nullable View parent,
                      @NotNull String name,
                      @NotNull Context context,
                      @Nullable AttributeSet attrs);

}
