/*
 * A Toolbar that recolours its icons, texts and menu-item drawables with one colour, by default
 * the theme's secondary text colour. The static tintToolbar walks every child through tintView,
 * which recurses into view groups, then colours the title and subtitle. The toolbar retints itself
 * after every layout pass and whenever setItemColor changes the colour.
 */
package at.dravevel.android.quotes.view.support.viewcomponent;

import android.app.Activity;
import android.content.Context;
import android.graphics.ColorFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

import app.util.UiUtils;

public class CustomToolbar extends Toolbar
{
	Context 			activity;
	int 				secondaryColor;
	
	public CustomToolbar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		// The default tint is read from the theme's textColorSecondary once, at construction.
		secondaryColor = UiUtils.getThemeColor(context, android.R.attr.textColorSecondary);
	}
	
	public static void tintToolbar(Toolbar toolbar, int color, Activity activity)
	{
		// SRC_IN keeps each drawable's shape and alpha mask and replaces its colours with the
		// given colour.
		PorterDuffColorFilter colorFilter = new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN);

		for (int i = 0; i < toolbar.getChildCount(); ++i) 
		{
			View v = toolbar.getChildAt(i);
			tintView(v, colorFilter, color);
		}

		toolbar.setTitleTextColor(color);
		toolbar.setSubtitleTextColor(color);
	}
	
	/**
	 * The type checks are not exclusive. An ImageButton is also an ImageView, and
	 * AutoCompleteTextView and EditText are TextViews, so some views are tinted more than once
	 * with the same result. An image view without a drawable is left as it is.
	 */
	public static void tintView(View view, ColorFilter colorFilter, int color)
	{
		if(view instanceof ImageButton && ((ImageButton) view).getDrawable() != null)
		{
			ImageButton imageButton = (ImageButton) view;
			// Alpha is reset so the tinted icon is drawn fully opaque whatever alpha it had
			// before.
			imageButton.getDrawable().setAlpha(255);
			imageButton.getDrawable().setColorFilter(colorFilter); 
		}
		
		if(view instanceof ImageView && ((ImageView) view).getDrawable() != null)
		{
			ImageView imageView = (ImageView) view;
			imageView.getDrawable().setAlpha(255);
			imageView.getDrawable().setColorFilter(colorFilter); 
		}

		if(view instanceof AutoCompleteTextView)
		{
			AutoCompleteTextView textView = (AutoCompleteTextView) view;
			textView.setTextColor(color);
		}

		if(view instanceof TextView)
		{
			TextView textView = (TextView) view;
			textView.setTextColor(color);
		}	
		
		if(view instanceof EditText)
		{
			EditText editText = (EditText) view;
			editText.setTextColor(color);
		}
		
		if(view instanceof ViewGroup)
		{
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				tintView(((ViewGroup) view).getChildAt(i), colorFilter, color);
			}
		}

		// An ActionMenuView is also a ViewGroup and was already recursed above; this extra pass
		// tints the compound drawables of menu item views, which the ImageView checks do not
		// reach. Empty drawable slots are null and are skipped.
		if(view instanceof ActionMenuView)
		{
			ActionMenuView actionMenuView = (ActionMenuView) view;
			for(int i = 0; i < actionMenuView.getChildCount(); i++)
			{
				View innerView = actionMenuView.getChildAt(i);
				if(innerView instanceof ActionMenuItemView)
				{
					Drawable[] drawables = ((ActionMenuItemView) innerView).getCompoundDrawables();
					for(int j = 0; j < drawables.length; j++)
					{
						if(drawables[j] != null)
						{
							drawables[j].setColorFilter(colorFilter);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Runs after every layout so that children added since the last pass, such as menu items, are
	 * tinted too.
	 */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		super.onLayout(changed, l, t, r, b);

		tintToolbar(this, secondaryColor, (Activity) activity);
	}
	
	/**
	 * Stores the new colour so later layout passes keep using it, and tints right away.
	 */
	public void setItemColor(int itemColor)
	{
		secondaryColor = itemColor;
		tintToolbar(this, secondaryColor, (Activity) activity);
	}
}
