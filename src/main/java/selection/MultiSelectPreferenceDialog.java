package selection;

import android.os.Bundle;

import androidx.preference.MultiSelectListPreferenceDialogFragmentCompat;

/**
 * The multi-select dialog of a MultiSelectListPreference (wallpaper categories, weekdays).
 */
public class MultiSelectPreferenceDialog extends MultiSelectListPreferenceDialogFragmentCompat {

    /**
     * The preference key travels in the "key" argument, which the base dialog fragment reads to
     * find its preference.
     */
    public static MultiSelectPreferenceDialog newInstance(String key) {
        final MultiSelectPreferenceDialog fragment = new MultiSelectPreferenceDialog();
        final Bundle b = new Bundle();
        b.putString("key", key);
        fragment.setArguments(b);
        return fragment;
    }
}
