package app.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.LocaleList;

import androidx.preference.PreferenceManager;

import java.util.Arrays;
import java.util.Locale;

/**
 * Handles providing strings which are only available in a given locale
 */
public abstract class LocaleHelper {
  public @interface SupportedLanguages {
    /**
     * applyLanguage replaces any code that is not in this list with "en". Matching is exact, so
     * "EN" or "en-US" is not accepted.
     */
    String[] languages = {"en", "de", "fr", "es", "it", "ru", "hi", "pt", "ar", "ja", "bn", "pl"};
  }

  /**
   * Returns the saved language or default ("en")
   */
  public static String getLanguage(Context context) {
    return getSavedLanguage(context, "en");
  }

  /**
   * Reads the language from settings of the given context
   * @param defaultLanguage the default language to use if no custom language is specified
   * @return the saved language
   */
  private static String getSavedLanguage(Context context, String defaultLanguage) {
    SharedPreferences p = PreferenceManager
        .getDefaultSharedPreferences(context);
    String result = p
        .getString("pref_key_language", defaultLanguage);

    return result;
  }

  /**
   * Get string in a specific language, not necessarily in the one the app is currently set to render
   * @param ctx the context
   * @param resId the string resource id
   * @param language the language code
   * @param args arguments for the string to be formatted
   * @return the string in the desired language
   */
  public static String getLocalizedString(Activity ctx, int resId, String language, Object... args) {
    // Works on a copy, so ctx keeps its current locale and only the returned string uses the
    // requested language.
    Configuration configuration = new Configuration(ctx.getResources().getConfiguration());
    configuration.setLocale(new Locale(language));
    String localizedString = ctx
        .createConfigurationContext(configuration)
        .getResources()
        .getString(resId, args);

    return localizedString;
  }

  /**
   * Change default language from App , library and system
   * @param context need context of app
   * @return context with applied default language
   */
  public static Context wrapWithDefaultLanguage(Context context) {
    String languageToLoad = getSavedLanguage(context, "en");
    return applyLanguage(context, languageToLoad);
  }

  /**
   * Change language from App , library and system
   * @param language language to use if none is saved
   * @param context need context of app
   * @return context with applied language
   */
  public static Context wrapWithLanguage(Context context, String language) {
    // language is only a fallback. A saved preference always takes precedence over it.
    String languageToLoad = getSavedLanguage(context, language);
    return applyLanguage(context, languageToLoad);
  }

  /**
   * Save language
   * @param localeCode new value of default language
   * @param context need context of app
   */
  public static void saveLanguage(Context context, String localeCode) {
    PreferenceManager
        .getDefaultSharedPreferences(context)
        .edit()
        .putString("pref_key_language", localeCode)
        .apply();
  }

  /**
   * Change default language from App , library and system
   * @param language new value of default language
   * @param context need context of app
   * @return context with applied default language
   */
  public static Context applyLanguage(Context context, String language) {
    // An unsupported code becomes "en", and that "en" is then saved, overwriting the stored value.
    if (!Arrays.asList(SupportedLanguages.languages).contains(language)) {
      language = "en";
    }

    // Saved before the locale is applied, so getLanguage reports the new value immediately.
    saveLanguage(context, language);

    //App
    Locale localeToSwitchTo = new Locale(language);
    // This changes the process-wide default locale, which also affects formatting outside this
    // context.
    Locale.setDefault(localeToSwitchTo);
    // Unlike getLocalizedString, no copy is made here before setLocale.
    Configuration configuration = context.getResources().getConfiguration();
    configuration.setLocale(localeToSwitchTo);

    // LocaleList.setDefault is process-wide too. The context's locales are narrowed to this single
    // language.
    LocaleList localeList = new LocaleList(localeToSwitchTo);
    LocaleList.setDefault(localeList);
    configuration.setLocales(localeList);

    //Updating context
    context = context.createConfigurationContext(configuration);

    return context;
  }
}
