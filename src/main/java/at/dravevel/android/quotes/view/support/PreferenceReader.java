/*
 * Reads one preference value from either the app's default preferences or a named private
 * preferences file, choosing the typed getter from the runtime type of the placeholder passed in.
 */
package at.dravevel.android.quotes.view.support;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import java.util.Collection;
import java.util.HashSet;

public class PreferenceReader
{
	private Context context;
	private String prefsName;
	
	public PreferenceReader(Context c, String prefsName)
	{
		context = c;
		this.prefsName = prefsName;
	}
	
	private SharedPreferences getPreferences()
	{
		// An empty name selects the default preferences, and any other name opens that private
		// file; prefsName must not be null.
		if (prefsName.isEmpty())
		{
			return PreferenceManager.getDefaultSharedPreferences(context);
		}
		else
		{
			return context.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		}
	}
	
	/**
	 * The placeholder picks the getter and, except for collections, is the default when the key is
	 * missing. For example, ("count", 3) goes to getInt and yields 3 when absent, while ("count",
	 * 3L) goes to getLong. A null placeholder or any other type leaves the result null.
	 */
	public Object getPreferenceValue(String key, Object placeholder)
	{
		Object value = null;
		
		SharedPreferences prefs =  getPreferences();
		
		if (placeholder instanceof Boolean)
		{
			value = prefs.getBoolean(key, (Boolean) placeholder);
		}
		else if (placeholder instanceof Collection<?>)
		{
			// The contents of a collection placeholder are ignored; a missing key yields a new
			// empty HashSet.
			value = prefs.getStringSet(key, new HashSet<String>());
		}
		else if (placeholder instanceof String)
		{
			value = prefs.getString(key, (String) placeholder);
		}
		else if (placeholder instanceof Float)
		{
			value = prefs.getFloat(key, (Float) placeholder);
		}
		else if (placeholder instanceof Long)
		{
			value = prefs.getLong(key, (Long) placeholder);
		}
		else if (placeholder instanceof Integer)
		{
			value = prefs.getInt(key, (Integer) placeholder);
		}
		
		return value;
	}

}
