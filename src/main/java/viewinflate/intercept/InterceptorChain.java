/*
 * Passes a request down a list of interceptors by index. Each proceed call hands the interceptor
 * at index a new chain one step further on, carrying the request it was given, which may differ
 * from the original. Past the end of the list, the request's fallback creator makes the view.
 */
package viewinflate.intercept;

import android.view.View;

import org.jetbrains.annotations.NotNull;

import java.util.List;

/**
 * The chain handed to the interceptor at index; past the last one it creates the view.
 */
final class InterceptorChain implements Interceptor.Chain {
    private final List<Interceptor> interceptors;
    private final int index;
    private final InflateRequest request;

    InterceptorChain(List<Interceptor> interceptors, int index, InflateRequest request) {
        this.interceptors = interceptors;
        this.index = index;
        this.request = request;
    }

    @Override
    @NotNull
    public InflateRequest request() {
        return this.request;
    }

    @Override
    @NotNull
    public InflateResult proceed(@NotNull InflateRequest request) {
        if (this.index < this.interceptors.size()) {
            return this.interceptors.get(this.index).intercept(new InterceptorChain(this.interceptors, this.index + 1, request));
        }
        View view = request.getFallbackViewCreator().onCreateView(request.getParent(), request.getName(), request.getContext(), request.getAttrs());
        // A null view keeps the requested tag name; otherwise the name is the full class name of
        // the view that was created.
        return new InflateResult(view, view != null ? view.getClass().getName() : request.getName(), request.getContext(), request.getAttrs());
    }
}
