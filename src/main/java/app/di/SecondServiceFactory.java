package app.di;

import android.content.Context;

import q9.a_2;
import v3.b_2;

public final class SecondServiceFactory implements b_2 {
    private final a_2 contextProvider;
    private final a_2 dependencyProvider;

    public SecondServiceFactory(a_2 contextProvider, a_2 dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static SecondServiceFactory create(a_2 contextProvider, a_2 dependencyProvider) {
        return new SecondServiceFactory(contextProvider, dependencyProvider);
    }

    public static SecondService createService(Context context, Object dependency) {
        return new SecondService(context, (Service) dependency);
    }

    /**
     * Each call builds a new SecondService. The dependency provider must yield a Service, or the
     * cast in createService throws ClassCastException.
     */
    @Override
    public SecondService get() {
        return createService((Context) this.contextProvider.get(), this.dependencyProvider.get());
    }
}
