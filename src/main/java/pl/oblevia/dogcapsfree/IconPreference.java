/*
 * A Preference row whose icon is handed in from code: setIconPref passes the Drawable straight to
 * Preference.setIcon, and both constructors only defer to Preference.
 */
package pl.oblevia.dogcapsfree;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.preference.Preference;
import android.util.AttributeSet;

/**
 * Preference row with an icon given from code.
 */
public class IconPreference extends Preference {

	public IconPreference(Context context) {
		super(context);
	}

	public IconPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setIconPref(Drawable icon) {
		setIcon(icon);
	}
}
