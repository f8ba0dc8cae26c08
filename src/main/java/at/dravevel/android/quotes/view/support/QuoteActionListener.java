package at.dravevel.android.quotes.view.support;

import at.dravevel.android.quotes.model.BaseDocument;

/**
 * position is the item's index in the list that raised the action.
 */
public interface QuoteActionListener {

  void onQuoteDelete(BaseDocument quote, int position);

  void onQuoteEdit(BaseDocument quote, int position);

}
