/*
 * Builds SecondService instances through Dagger's Factory contract. Each get() takes a fresh
 * Context and Service from the two providers and passes them to the static createService, which
 * callers that already hold both values can also use directly.
 */
package app.di;

import android.content.Context;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SecondServiceFactory implements Factory<SecondService> {
    private final Provider<Context> contextProvider;
    private final Provider<Service> dependencyProvider;

    public SecondServiceFactory(Provider<Context> contextProvider, Provider<Service> dependencyProvider) {
        this.contextProvider = contextProvider;
        this.dependencyProvider = dependencyProvider;
    }

    public static SecondServiceFactory create(Provider<Context> contextProvider, Provider<Service> dependencyProvider) {
        return new SecondServiceFactory(contextProvider, dependencyProvider);
    }

    /**
     * The dependency arrives as Object and is cast to Service, so any other type fails here with
     * ClassCastException.
     */
    public static SecondService createService(Context context, Object dependency) {
        return new SecondService(context, (Service) dependency);
    }

    @Override
    public SecondService get() {
        return createService(this.contextProvider.get(), this.dependencyProvider.get());
    }
}
