/*
 * Checks that LocaleHelper switches a context's language and saves the choice, so later reads
 * through the app context see it. The run starts from English.
 */
package app.util;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class LocaleHelperTest {

  @Test
  public void switchesAndSavesTheLanguageThroughTheAppContext() {
    Context app = RuntimeEnvironment.getApplication();
    assertEquals("en", LocaleHelper.getLanguage(app));

    // One call both returns a context whose configuration uses the language and stores the code,
    // as the next asserts show.
    Context german = LocaleHelper.applyLanguage(app, "de");
    assertEquals("de", german.getResources().getConfiguration().getLocales().get(0).getLanguage());
    assertEquals("de", LocaleHelper.getLanguage(app));
    // wrapWithDefaultLanguage builds its context from the stored code, not from any argument.
    assertEquals("de", LocaleHelper.wrapWithDefaultLanguage(app).getResources().getConfiguration().getLocales().get(0).getLanguage());

    // an unsupported code falls back to English and overwrites the saved one
    LocaleHelper.applyLanguage(app, "en-US");
    assertEquals("en", LocaleHelper.getLanguage(app));
  }
}
