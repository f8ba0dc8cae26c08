package app.di;

import android.content.Context;

/**
 * A service built by SecondServiceFactory on top of a Service.
 */
public class SecondService {
    private final Context context;
    private final Service service;

    public SecondService(Context context, Service service) {
        this.context = context;
        this.service = service;
    }
}
