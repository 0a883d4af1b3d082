package viewinflate.intercept;

import org.jetbrains.annotations.NotNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holds the interceptors that every view inflated through a ViewPumpContextWrapper passes through,
 * in the order they were added.
 */
public final class ViewPump {
    private static ViewPump instance;

    private final List<Interceptor> interceptors;

    private ViewPump(List<Interceptor> interceptors) {
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(interceptors));
    }

    public static void init(@NotNull ViewPump viewPump) {
        instance = viewPump;
    }

    /** The ViewPump given to init, or one without interceptors before that. */
    @NotNull
    public static ViewPump get() {
        if (instance == null) instance = builder().build();
        return instance;
    }

    @NotNull
    public static Builder builder() {
        return new Builder();
    }

    /** Runs the request through the interceptors; the last step creates the view with the request's fallback creator. */
    @NotNull
    public InflateResult inflate(@NotNull InflateRequest request) {
        return new InterceptorChain(this.interceptors, 0, request).proceed(request);
    }

    public static final class Builder {
        private final List<Interceptor> interceptors = new ArrayList<>();

        private Builder() {
        }

        @NotNull
        public Builder addInterceptor(@NotNull Interceptor interceptor) {
            this.interceptors.add(interceptor);
            return this;
        }

        @NotNull
        public ViewPump build() {
            return new ViewPump(this.interceptors);
        }
    }
}
