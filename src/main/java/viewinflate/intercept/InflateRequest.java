/*
 * Immutable value that holds one view inflation request: the tag name, the context, optional
 * attributes and parent, and a fallback creator for building the view. Equality and hashing cover
 * all five fields, so requests with equal fields compare equal and hash alike. The flags
 * constructor can null out attrs or parent and then hands off to the main constructor.
 */
package viewinflate.intercept;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A single inflation request passed up the chain
 * e.g. Provides meta data about the view to be inflated.
 */
public final class InflateRequest {
    @NotNull
    private final String name;
    @NotNull
    private final Context context;
    @Nullable
    private final AttributeSet attrs;
    @Nullable
    private final View parent;
    @NotNull
    private final ViewCreator fallbackViewCreator;

    public InflateRequest(@NotNull String name, @NotNull Context context, @Nullable AttributeSet attrs, @Nullable View parent, @NotNull ViewCreator fallbackViewCreator) {
        // Rejects a null name, context or fallback with an exception before any field is set;
        // attrs and parent may be null.
        Intrinsics.checkParameterIsNotNull(name, "name");
        Intrinsics.checkParameterIsNotNull(context, "context");
        Intrinsics.checkParameterIsNotNull(fallbackViewCreator, "fallbackViewCreator");
        this.name = name;
        this.context = context;
        this.attrs = attrs;
        this.parent = parent;
        this.fallbackViewCreator = fallbackViewCreator;
    }

    /**
     * Bit 4 in flags replaces attrs with null, and bit 8 replaces parent with null.
     */
    public InflateRequest(String name, Context context, AttributeSet attrs, View parent, ViewCreator fallbackViewCreator, int flags) {
        // Flags 12 null out both attrs and parent, 4 only attrs, 8 only parent; other bits change
        // nothing.
        this(name, context, (flags & 4) != 0 ? null : attrs, (flags & 8) != 0 ? null : parent, fallbackViewCreator);
    }

    @Nullable
    public final AttributeSet getAttrs() {
        return this.attrs;
    }

    @NotNull
    public final Context getContext() {
        return this.context;
    }

    @NotNull
    public final ViewCreator getFallbackViewCreator() {
        return this.fallbackViewCreator;
    }

    @NotNull
    public final String getName() {
        return this.name;
    }

    @Nullable
    public final View getParent() {
        return this.parent;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // The same reference is equal at once; otherwise each field is compared with null-aware
        // equality, so two null attrs count as a match.
        if (this != obj) {
            if (obj instanceof InflateRequest) {
                InflateRequest other = (InflateRequest) obj;
                return Intrinsics.areEqual(this.name, other.name) && Intrinsics.areEqual(this.context, other.context) && Intrinsics.areEqual(this.attrs, other.attrs) && Intrinsics.areEqual(this.parent, other.parent) && Intrinsics.areEqual(this.fallbackViewCreator, other.fallbackViewCreator);
            }
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        String str = this.name;
        // Combines the field hashes as (((name*31 + context)*31 + attrs)*31 + parent)*31 +
        // fallback, with a null field counting as 0, using the same fields that equals compares.
        int nameHash = (str != null ? str.hashCode() : 0) * 31;
        Context context = this.context;
        int contextHash = (nameHash + (context != null ? context.hashCode() : 0)) * 31;
        AttributeSet attributeSet = this.attrs;
        int attrsHash = (contextHash + (attributeSet != null ? attributeSet.hashCode() : 0)) * 31;
        View view = this.parent;
        int parentHash = (attrsHash + (view != null ? view.hashCode() : 0)) * 31;
        ViewCreator viewCreator = this.fallbackViewCreator;
        return parentHash + (viewCreator != null ? viewCreator.hashCode() : 0);
    }

    @Override
    @NotNull
    public String toString() {
        return "InflateRequest(name=" + this.name + ", context=" + this.context + ", attrs=" + this.attrs + ", parent=" + this.parent + ", fallbackViewCreator=" + this.fallbackViewCreator + ")";
    }
}
