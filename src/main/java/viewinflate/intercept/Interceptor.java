package viewinflate.intercept;

import org.jetbrains.annotations.NotNull;

/**
 * Interceptor class is used to record interceptions of a LayoutInflater
 */
public interface Interceptor {

    /**
     * Chain class is used to pass a request up the chain
     */
    interface Chain {
        @NotNull
        InflateRequest request();

        /**
         * Hands a request, the original or a changed one, on to the rest of the chain and returns
         * its result.
         */
        @NotNull
        InflateResult proceed(@NotNull InflateRequest request);
    }

    /**
     * Called when an element is inflated
     */
    @NotNull
    InflateResult intercept(@NotNull Chain chain);

}
