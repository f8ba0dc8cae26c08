/*
 * Shows a text message in a popup that drops down below a given view; everything happens in the
 * constructor, so creating an InfoPopup displays it.
 */
package at.dravevel.android.quotes.view.support;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import at.dravevel.android.quotes.R;

public class InfoPopup
{
	@SuppressWarnings("deprecation")
	public InfoPopup(View view, String message)
	{
		LayoutInflater inflater = (LayoutInflater) view.getContext().getSystemService(view.getContext().LAYOUT_INFLATER_SERVICE);

		View layout = inflater.inflate(R.layout.popup , null);

		PopupWindow popUp = new PopupWindow(layout);

		// Wrap-content size lets the popup fit the message; outside-touchable and focusable let it
		// receive touches outside its window and take input focus.
		popUp.setHeight(LayoutParams.WRAP_CONTENT);
		popUp.setWidth(LayoutParams.WRAP_CONTENT);
		popUp.setOutsideTouchable(true);
		popUp.setFocusable(true);
		popUp.showAsDropDown(view);

		TextView tv = (TextView)layout.findViewById(R.id.info);
		// The text is set after showAsDropDown, but on the same inflated layout the window
		// displays, so the shown popup picks it up.
		tv.setText(message);
	}
}
