/*
 * Builds Service instances through Dagger's Factory contract from one Context provider and two
 * Clock providers. Each get() asks every provider again and passes the results in constructor
 * order to the static createService, which callers holding the three values can also use directly.
 */
package app.di;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ServiceFactory implements Factory<Service> {
    private final Provider<Context> contextProvider;
    private final Provider<Clock> firstProvider;
    private final Provider<Clock> secondProvider;

    public ServiceFactory(Provider<Context> contextProvider, Provider<Clock> firstProvider, Provider<Clock> secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ServiceFactory create(Provider<Context> contextProvider, Provider<Clock> firstProvider, Provider<Clock> secondProvider) {
        return new ServiceFactory(contextProvider, firstProvider, secondProvider);
    }

    public static Service createService(Context context, Clock first, Clock second) {
        return new Service(context, first, second);
    }

    @Override
    public Service get() {
        // Both Clock providers have the same type, so only this argument order decides which Clock
        // fills each Service constructor slot.
        return createService(this.contextProvider.get(), this.firstProvider.get(), this.secondProvider.get());
    }
}
