/*
 * Callback for taps and long taps on a quote, passing the quote and its list position.
 */
package at.dravevel.android.quotes.view.support;

import at.dravevel.android.quotes.model.BaseDocument;

public interface QuoteActionListener {

  void onQuoteLongClick(BaseDocument quote, int position);

  void onQuoteClick(BaseDocument quote, int position);

}
