package app.di;

import android.content.Context;

import com.google.android.datatransport.runtime.time.Clock;

/**
 * A service built by ServiceFactory from a context, a wall clock and a monotonic clock.
 */
public class Service {
    public Service(Context context, Clock wallClock, Clock monotonicClock) {
    }
}
