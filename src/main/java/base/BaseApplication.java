package base;

import android.app.Application;

/**
 * The application's base class; subclasses extend onCreate and attachBaseContext.
 */
public abstract class BaseApplication extends Application {
}
