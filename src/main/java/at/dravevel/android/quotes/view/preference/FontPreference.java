/*
 * A multi-select list preference that offers the font files found under the "fonts" assets folder,
 * limited to the fonts a language-specific string array allows. The constructor loads and sorts
 * the file names, then builds two parallel collections: entry labels and values in one ordered
 * map, and the matching typefaces in a static list. The nested dialog fragment wraps the list
 * adapter so each row is drawn in its own font, and it keeps the dialog open until at least one
 * font is checked. The summary shows the selected labels sorted and truncated.
 */
package at.dravevel.android.quotes.view.preference;

import android.content.Context;
import android.content.DialogInterface;
import android.database.DataSetObserver;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.MultiSelectListPreference;
import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

import at.dravevel.android.quotes.R;
import app.util.LocaleHelper;
import app.util.UiUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FontPreference extends MultiSelectListPreference {


	private static final String TAG = FontPreference.class.getSimpleName();

	/**
	 * Maps a font file name to its label, which is the name without its extension; insertion order
	 * is kept, so entries and entry values come out in the sorted file order.
	 */
	protected final Map fontLabels = new LinkedHashMap<>();
	protected Context context;
	/**
	 * Static, so every instance and the dialog's adapter share it; index i holds the typeface for
	 * entry i of the most recently constructed preference.
	 */
	protected static final List fontTypefaces = new LinkedList<>();

	public FontPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		setPositiveButtonText(context.getString(R.string.positive_btn));
        setNegativeButtonText(context.getString(R.string.negative_btn));

        this.context = context;
        // the typefaces of this preference's fonts only, in the order of its entries
        fontTypefaces.clear();
        
        // The list arrives already filtered and sorted, so the typeface list built below lines up
        // with the entries by position.
        List<String> fontFiles = loadFontFiles();
        
        for(String f : fontFiles) {
        	// For example "Serif.ttf" is stored under its own name with the label "Serif".
        	fontLabels.put(f, f.substring(0, f.lastIndexOf('.')));
        	fontTypefaces.add(Typeface.createFromAsset(context.getAssets(), "fonts/"+f));

        }
        
        // Labels and file names are taken from the same LinkedHashMap, so label i always belongs
        // to value i.
        setEntries((CharSequence[])fontLabels.values().toArray(new CharSequence[fontLabels.values().size()]));
        setEntryValues((CharSequence[])fontLabels.keySet().toArray(new CharSequence[fontLabels.keySet().size()]));
	}

	/**
	 * Returns the asset font file names that also appear in the "fonts_support_<language>" string
	 * array, sorted case-insensitively; if listing the assets throws, the list stays empty.
	 */
	private List loadFontFiles() {
		List fontFiles = new ArrayList<>();
		
		try
		{
			fontFiles = new ArrayList<>(Arrays.asList(this.getContext().getAssets().list("fonts")));
		} 
		catch (IOException e) 
		{
		}

		String language = LocaleHelper.getLanguage(context);
		String fontsResourceName = "fonts_support_"+language;
		// The resource id is looked up by name at runtime, so each supported language needs its
		// own array resource.
		int fontsSupportResource = context.getResources().getIdentifier(fontsResourceName, "array", context.getPackageName());
		
		// retainAll keeps only the asset names that also appear in the language's array, in the
		// asset order, before sorting.
		fontFiles.retainAll(Arrays.asList(this.getContext().getResources().getStringArray(fontsSupportResource)));
		
		Collections.sort(fontFiles, new UiUtils.CaseInsensitiveComparator());

		return fontFiles;
	}

	/**
	 * Walks the entry values in order and collects the label at the same index for each selected
	 * value, then sorts the labels and joins them with ", " before truncating to 50.
	 */
	@Override
	public CharSequence getSummary() {
		List<String> selectedLabels = new ArrayList<String>();
		CharSequence[] labels = getEntries();
		CharSequence[] values = getEntryValues();
		
		int index = 0;
		for(CharSequence val : values) {
			if(getValues().contains(val)) {
				selectedLabels.add((String)labels[index]);
			}
			index++;
		}
		
		Collections.sort(selectedLabels);
		return UiUtils.truncate(UiUtils.join(selectedLabels, ", "), 50);
	}
	

	/**
	 * Loads the persisted set of file names, falling back to the default set when nothing has been
	 * stored.
	 */
	@Override
    protected void onSetInitialValue(Object defaultValue) {
        setValues(getPersistedStringSet((Set) defaultValue));
	}

	public static class FontPreferenceDialog extends MultiSelectListPreferenceDialogFragmentCompat
	{
		
		/**
		 * The preference key goes into the "key" argument, which the base dialog fragment reads to
		 * find its preference.
		 */
		public static FontPreferenceDialog newInstance(String key)
		{
	        final FontPreferenceDialog fragment = new FontPreferenceDialog();
	        final Bundle b = new Bundle();
	        b.putString("key", key);
	        fragment.setArguments(b);
	        return fragment;
    	}
		
		/**
		 * Runs after the dialog is shown, when its list view and buttons exist, so the adapter can
		 * be swapped and the positive button rewired.
		 */
		@Override
		public void onStart(){
			super.onStart();
			final AlertDialog dialog = (AlertDialog)this.getDialog();
	    	final ListView listView = dialog.getListView();
	    	final ListAdapter adapter = listView.getAdapter();
	    	listView.setAdapter(new CheckedWrapperAdapter(adapter));
	    	
	    	// only close the dialog when at least one font is selected
	    	dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

	    		@Override
	    		public void onClick(View view) {
	    			// With no font checked the click is ignored and the dialog stays open.
	    			if(listView.getCheckedItemCount() < 1) {
	    				return;
	    			}
	    			// Reports a positive click to the base class before dismissing, so closing the
	    			// dialog stores the checked fonts.
	    			FontPreferenceDialog.super.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
	    			dialog.dismiss();
	    		}});
		}

		/**
		 * Passes every call through to the wrapped adapter; only getView differs, by setting each
		 * row's typeface.
		 */
		class CheckedWrapperAdapter implements WrapperListAdapter
		{

			private ListAdapter wrappedAdapter;
			public CheckedWrapperAdapter(ListAdapter listAdapter)
			{
				this.wrappedAdapter = listAdapter;
			}

			@Override
			public boolean areAllItemsEnabled()
			{
				return this.getWrappedAdapter().areAllItemsEnabled();
			}

			@Override
			public int getCount()
			{
				return this.getWrappedAdapter().getCount();
			}

			@Override
			public Object getItem(int position)
			{
				return this.getWrappedAdapter().getItem(position);
			}

			@Override
			public long getItemId(int position)
			{
				return this.getWrappedAdapter().getItemId(position);
			}

			@Override
			public int getItemViewType(int position)
			{
				return this.getWrappedAdapter().getItemViewType(position);
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				convertView = this.getWrappedAdapter().getView(position, convertView, parent);
				CheckedTextView text = (CheckedTextView)convertView;
				// The row position indexes the static typeface list, which follows the same order
				// as the entries.
				text.setTypeface((Typeface) fontTypefaces.get(position));
				return convertView;
			}

			@Override
			public int getViewTypeCount()
			{
				return this.getWrappedAdapter().getViewTypeCount();
			}

			@Override
			public ListAdapter getWrappedAdapter()
			{
				return this.wrappedAdapter;
			}

			@Override
			public boolean hasStableIds()
			{
				return this.getWrappedAdapter().hasStableIds();
			}

			@Override
			public boolean isEmpty()
			{
				return this.getWrappedAdapter().isEmpty();
			}

			@Override
			public boolean isEnabled(int position)
			{
				return this.getWrappedAdapter().isEnabled(position);
			}

			@Override
			public void registerDataSetObserver(DataSetObserver observer)
			{
				this.getWrappedAdapter().registerDataSetObserver(observer);
			}

			@Override
			public void unregisterDataSetObserver(DataSetObserver observer)
			{
				this.getWrappedAdapter().unregisterDataSetObserver(observer);
			}

		}
	}
}
