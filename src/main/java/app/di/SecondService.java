package app.di;

import android.content.Context;

/**
 * A service built by SecondServiceFactory on top of a Service.
 */
public class SecondService {
    public SecondService(Context context, Service service) {
    }
}
