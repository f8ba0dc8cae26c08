package app.di;

import android.content.Context;

import q9.a_2;
import v3.b_2;

public final class ServiceFactory implements b_2 {
    private final a_2 contextProvider;
    private final a_2 firstProvider;
    private final a_2 secondProvider;

    public ServiceFactory(a_2 contextProvider, a_2 firstProvider, a_2 secondProvider) {
        this.contextProvider = contextProvider;
        this.firstProvider = firstProvider;
        this.secondProvider = secondProvider;
    }

    public static ServiceFactory create(a_2 contextProvider, a_2 firstProvider, a_2 secondProvider) {
        return new ServiceFactory(contextProvider, firstProvider, secondProvider);
    }

    public static Service createService(Context context, d4.a_2 first, d4.a_2 second) {
        return new Service(context, first, second);
    }

    /**
     * Every call reads all three providers again and builds a new Service. Nothing is cached here,
     * and the argument order must match the Service constructor.
     */
    @Override
    public Service get() {
        return createService((Context) this.contextProvider.get(), (d4.a_2) this.firstProvider.get(), (d4.a_2) this.secondProvider.get());
    }
}
