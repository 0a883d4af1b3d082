package com.sothree.slidinguppanel.c;

/** Drawable resource ids for the panel shadows. */
public final class a {
    public static final int above_shadow;
    public static final int below_shadow;

    static {
        above_shadow = 2131230799;
        below_shadow = 2131230815;
    }

    /**
     * Holds constants only, so instances are never created.
     */
    private a() {
    }
}
