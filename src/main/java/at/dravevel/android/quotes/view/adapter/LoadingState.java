/*
 * Three loading phases: first load, loading further items, and done.
 */
package at.dravevel.android.quotes.view.adapter;

public enum LoadingState {
	LOADING_INITIAL,
	LOADING_MORE,
	FINISHED
}
