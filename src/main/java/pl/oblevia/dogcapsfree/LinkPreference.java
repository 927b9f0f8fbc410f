/*
 * A settings row that shows one cross-promo item: a title from setLabel, an icon, and a URL that a
 * tap opens. The icon comes from setIconId when the id is not 0. setIconUrl loads one in the
 * background only while the row still has no icon, so setIconId must be called first for a bundled
 * icon to win.
 */
package pl.oblevia.dogcapsfree;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.preference.Preference;

import pl.oblevia.dogcapsfree.crosspromo.IconLoader;

/**
 * Cross-promo row of the settings screen: label and icon (the bundled one when its id is not 0,
 * else loaded from its URL); a tap opens the URL.
 */
public class LinkPreference extends Preference {
	private String url;

	public LinkPreference(Context context) {
		super(context);
	}

	public void setIconId(int iconId) {
		if (iconId != 0)
			setIcon(iconId);
	}

	public void setIconUrl(String iconUrl) {
		// A row that already shows an icon keeps it; a null or empty URL starts nothing, because
		// IconLoader.load skips it.
		if (getIcon() == null) {
			new IconLoader(getContext().getResources()) {
				@Override
				protected void onLoaded(Drawable icon) {
					setIcon(icon);
				}
			}.load(iconUrl);
		}
	}

	public void setLabel(String label) {
		setTitle(label);
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	protected void onClick() {
		// A null or empty URL makes the tap do nothing.
		if (url != null && url.length() > 0)
			getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
