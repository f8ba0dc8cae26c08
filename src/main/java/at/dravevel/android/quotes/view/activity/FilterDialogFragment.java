/*
 * Shows a sort picker for a quote list, with the category picker hidden, and reports the choice as
 * a new SearchFilters. newInstance stores the current filters and the list index in the arguments.
 * onCreateView inflates the form, wires both buttons and fills sortLabels and sortDirections.
 * onViewCreated then builds the sort options for that list and preselects the current key through
 * sortLabels.inverse(), so it depends on those maps being filled first. On search, buildFilters
 * reads the spinners back through the same maps and passes the result to the host context, if the
 * host implements OnFilterSelectedListener.
 */
package at.dravevel.android.quotes.view.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.fragment.app.DialogFragment;

import at.dravevel.android.quotes.R;
import at.dravevel.android.quotes.view.support.SearchFilters;

import com.google.common.collect.HashBiMap;
import com.google.firebase.firestore.Query.Direction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Dialog Fragment containing filter form.
 */
public class FilterDialogFragment extends DialogFragment
        implements View.OnClickListener {

    public static final String TAG = FilterDialogFragment.class.getSimpleName();

    private View rootView;
    private Spinner categorySpinner;
    private Spinner sortSpinner;
    /**
     * Maps each displayed label to its sort key, and its inverse maps a key back to its label; a
     * second label for a key already present would make put throw.
     */
    private HashBiMap<String, String> sortLabels = HashBiMap.create();
    /**
     * The direction for each sort key is fixed here, so the user picks only a key and the
     * direction follows from it.
     */
    private HashMap<String, Direction> sortDirections = new HashMap<>();

    private OnFilterSelectedListener filterListener;

    /**
     * Create a new instance of FilterDialogFragment for the given list.
     *
     * @param index list index
     * @param filters search filters
     * @return instance of FilterDialogFragment
     */
    public static FilterDialogFragment newInstance(int index, SearchFilters filters) {
        FilterDialogFragment filterDialog = new FilterDialogFragment();
        Bundle args = new Bundle();
        // -1 stands for "no category" and matches the default that onViewCreated uses when it
        // reads the argument back.
        args.putInt("category", filters.hasCategory() ? filters.getCategory() : -1);
        args.putString("sortBy", filters.getSortBy());
        // getSortDirection() must not return null here, or name() throws.
        args.putString("sortDirection", filters.getSortDirection().name());
        // The list index decides which sort options onViewCreated removes.
        args.putInt("index", index);
        filterDialog.setArguments(args);
        return filterDialog;
    }

    /**
     * Returns the currently selected category position.
     *
     * @return position
     */
    private int getCategoryPosition() {
        return categorySpinner.getSelectedItemPosition();
    }

    /**
     * Returns the currently selected sort key.
     *
     * @return sort key
     */
    private String getSortKey() {
        String selectedTitle = (String) sortSpinner.getSelectedItem();
        // Yields null when the selected label is not one of the labels put in populateSortOptions.
        return sortLabels.containsKey(selectedTitle) ? sortLabels.get(selectedTitle) : null;
    }

    /**
     * Returns the currently selected sort direction.
     *
     * @return sort direction
     */
    private Direction getSortDirection() {
        String selectedTitle = (String) sortSpinner.getSelectedItem();
        // Goes label, then key, then direction; for example, the likes label gives "likes" and
        // then DESCENDING. An unknown label gives a null key, which the HashMap does not contain,
        // so the result is null.
        return sortDirections.containsKey(sortLabels.get(selectedTitle)) ? sortDirections.get(sortLabels.get(selectedTitle)) : null;
    }

    /**
     * Build a {@link SearchFilters} object from the current dialog inputs.
     *
     * @return filters
     */
    public SearchFilters buildFilters() {
        SearchFilters filters = new SearchFilters();
        // Before onCreateView, rootView is null, so a newly constructed SearchFilters is returned
        // without any of the dialog's values.
        if (rootView != null) {
            // The position is read even though the category picker is hidden.
            filters.setCategory(getCategoryPosition());
            filters.setSortBy(getSortKey());
            filters.setSortDirection(getSortDirection());
        }
        return filters;
    }

    /**
     * Labels come from string resources and must match the entries of R.array.sort_by exactly.
     * Both the option removal in onViewCreated and getSortKey compare by that text.
     */
    private void populateSortOptions() {
        sortLabels.put(getString(R.string.sort_by_likes), "likes");
        sortLabels.put(getString(R.string.sort_by_dislikes), "dislikes");
        sortLabels.put(getString(R.string.sort_by_comments), "comments");
        sortLabels.put(getString(R.string.sort_by_bookmarks), "bookmarks");
        sortLabels.put(getString(R.string.sort_by_shares), "shares");
        sortLabels.put(getString(R.string.sort_by_random), "random");
        sortLabels.put(getString(R.string.sort_by_added), "date_cr");
        sortLabels.put(getString(R.string.sort_by_modified), "date_rv");
        sortLabels.put(getString(R.string.sort_by_published), "date_pb");

        sortDirections.put("likes", Direction.DESCENDING);
        sortDirections.put("dislikes", Direction.DESCENDING);
        sortDirections.put("comments", Direction.DESCENDING);
        sortDirections.put("bookmarks", Direction.DESCENDING);
        sortDirections.put("shares", Direction.DESCENDING);
        sortDirections.put("random", Direction.ASCENDING);
        sortDirections.put("date_cr", Direction.DESCENDING);
        sortDirections.put("date_rv", Direction.DESCENDING);
        sortDirections.put("date_pb", Direction.DESCENDING);

    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // If the host does not implement the interface, filterListener stays null and applyFilters
        // only closes the dialog.
        if (context instanceof OnFilterSelectedListener) {
            filterListener = (OnFilterSelectedListener) context;
        }
    }

    /**
     * Called when the dialog is cancelled.
     */
    public void dismissDialog() {
        dismiss();
    }

    /**
     * Called when the search button is clicked.
     */
    public void applyFilters() {
        if (filterListener != null) {
            filterListener.onFilterSelected(buildFilters());
        }

        // Closes the dialog whether or not a listener received the filters.
        dismiss();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                   Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.dialog_filters, container, false);

        categorySpinner = (Spinner) rootView.findViewById(R.id.spinner_category);
        sortSpinner = (Spinner) rootView.findViewById(R.id.spinner_sort);

        // Hide the category picker
        RelativeLayout categoryLayout = (RelativeLayout) rootView.findViewById(R.id.category_layout);
        categoryLayout.setVisibility(View.GONE);

        // Button listeners
        rootView.findViewById(R.id.button_search).setOnClickListener(this);
        rootView.findViewById(R.id.button_cancel).setOnClickListener(this);

        // Must run before onViewCreated, which looks up the label for the stored sort key in the
        // inverse of sortLabels.
        populateSortOptions();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        final Window window = getDialog().getWindow();
        // Widens the dialog window to the full width with content height; this is done in onResume
        // because the window exists by then.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getArguments() != null) {
            int index = getArguments().getInt("index", 0);
            int category = getArguments().getInt("category", -1);
            String sortBy = getArguments().getString("sortBy", "random");
            // Null when the key has no label, so indexOf below returns -1.
            String sortByString = sortLabels.inverse().get(sortBy);
            List<String> categories = new ArrayList<>(Arrays.asList(getResources().getStringArray(R.array.categories)));
            // Receives -1 when the filters had no category.
            categorySpinner.setSelection(category);

            List<String> sortOptions = new ArrayList<>( Arrays.asList( getResources().getStringArray(R.array.sort_by)));
            // For example, index 2 removes the random label, while 0 and 3 remove the added and
            // modified labels; any other index keeps the full list. remove(Object) is a no-op when
            // the text is absent.
            switch (index) {
                case 2: sortOptions.remove(getString(R.string.sort_by_random));
                    break;
                case 3:
                    sortOptions.remove(getString(R.string.sort_by_added));
                    sortOptions.remove(getString(R.string.sort_by_modified));
                    break;
                case 0:
                    sortOptions.remove(getString(R.string.sort_by_added));
                    sortOptions.remove(getString(R.string.sort_by_modified));
                    break;
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getContext(),
                    android.R.layout.simple_spinner_item, sortOptions);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            sortSpinner.setAdapter(dataAdapter);
            // For example, list 2 sorting by "date_cr" maps to the sort_by_added label, which
            // index 2 keeps, so that label is preselected.
            sortSpinner.setSelection(sortOptions.indexOf(sortByString));
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id; only the two buttons wired in onCreateView reach here.
        int i = v.getId();
        if (i == R.id.button_cancel) {
            dismissDialog();

        } else if (i == R.id.button_search) {
            applyFilters();

        }
    }


    /**
     * Implemented by the host context to receive the filters built when the search button is
     * pressed.
     */
    public interface OnFilterSelectedListener {

        void onFilterSelected(SearchFilters filters);

    }

}
