package app.util;

import android.content.Context;
import android.os.Bundle;

import at.dravevel.android.quotes.model.Comment;
import at.dravevel.android.quotes.model.Quote;

import com.google.ads.consent.ConsentStatus;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Utility class to wrap analytics events
 */
public abstract class AnalyticsEvents {
  /**
   * Logs "share_image" and then the generic SHARE event with the same bundle, so image shares also
   * count in the share total.
   */
  public static void logShareImage(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    // The numeric quote id is sent as text, so 42 becomes "42".
    bundle.putString("item_id", String.valueOf(quote.getId()));
    // This is the saved app language preference, "en" when unset, not the device locale.
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE + "_image", bundle);
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
  }

  public static void logShareText(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    // Text shares likewise log "share_text" and then SHARE.
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE + "_text", bundle);
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
  }

  public static void logCopyAndShare(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    // Copy is logged as "copy_text" and also counted as a SHARE.
    FirebaseAnalytics.getInstance(context).logEvent("copy_text", bundle);
    FirebaseAnalytics.getInstance(context).logEvent(FirebaseAnalytics.Event.SHARE, bundle);
  }

  public static void logSetWallpaper(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent("set_wallpaper", bundle);
  }

  public static void logUpvote(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent("upvote", bundle);
  }

  public static void logDownvote(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent("downvote", bundle);
  }

  public static void logBookmark(Context context, Quote quote, boolean add) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    // The add flag alone picks between "bookmark_add" and "bookmark_rmv".
    if(add)
      FirebaseAnalytics.getInstance(context).logEvent("bookmark_add", bundle);
    else
      FirebaseAnalytics.getInstance(context).logEvent("bookmark_rmv", bundle);
  }

  public static void logSaveToExternalStorage(Context context, Quote quote) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent("save_to_external_storage", bundle);
  }

  /**
   * type and details are passed through unchanged as "subject" and "description".
   */
  public static void logReport(Context context, Quote quote, String type, String details) {
    // add information about document id, quote id and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", quote.getDocumentId());
    bundle.putString("item_id", String.valueOf(quote.getId()));
    bundle.putString("locale", LocaleHelper.getLanguage(context));
    bundle.putString("subject", type);
    bundle.putString("description", details);

    FirebaseAnalytics.getInstance(context).logEvent("report", bundle);
  }
  public static void logComment(Context context, Comment comment) {
    // add information about document id, quote and app locale
    Bundle bundle = new Bundle();
    bundle.putString("document_id", comment.getDocumentId());
    bundle.putString("quote", comment.getQuote());
    bundle.putString("locale", LocaleHelper.getLanguage(context));

    FirebaseAnalytics.getInstance(context).logEvent("comment", bundle);
  }

  /**
   * status must be non-null because of name(). userPrefersAdFree is unboxed by putBoolean, so a
   * null value throws NullPointerException.
   */
  public static void logConsentStatus(Context context, ConsentStatus status, Boolean userPrefersAdFree) {
    Bundle bundle = new Bundle();
    bundle.putString(FirebaseAnalytics.Param.VALUE, status.name());
    bundle.putBoolean("userPrefersAdFree", userPrefersAdFree);

    FirebaseAnalytics.getInstance(context).logEvent("consent_status", bundle);
  }
}
