/*
 * Builds the list rows for cross-promo items: a title, plus a bundled icon or one fetched by
 * IconLoader and kept in a per-position array for later rows.
 */
package pl.oblevia.dogcapsfree.crosspromo;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import pl.oblevia.dogcapsfree.R;

/**
 * One row per item: its icon (the bundled one, else loaded from ico_url) and its title.
 */
public class CrossPromoListViewAdapter extends ArrayAdapter<CrossPromoItem> {
	private final int resource;
	/** Icons loaded from URLs, by position, so that a row made again is not loaded again. */
	private final Drawable[] loadedIcons;

	public CrossPromoListViewAdapter(Context context, int resource, List<CrossPromoItem> items) {
		super(context, resource, items);
		this.resource = resource;
		// Sized once from the list given here; positions index this array, so the list must not
		// grow after construction.
		loadedIcons = new Drawable[items.size()];
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Every call inflates a new row and ignores convertView, so loadedIcons is what spares a
		// second download when a row is made again.
		View row = LayoutInflater.from(getContext()).inflate(resource, parent, false);
		CrossPromoItem item = getItem(position);
		((TextView) row.findViewById(R.id.title)).setText(item.title);
		final ImageView icon = row.findViewById(R.id.icon);
		// A bundled icon wins over ico_url.
		if (item.ico_local != 0) {
			icon.setImageResource(item.ico_local);
		} else if (loadedIcons[position] != null) {
			icon.setImageDrawable(loadedIcons[position]);
		} else {
			// When it finishes, the loader fills the cache and this row's ImageView. Until then
			// the row has no icon, and a row made again before that starts a second load.
			new IconLoader(getContext().getResources()) {
				@Override
				protected void onLoaded(Drawable loaded) {
					loadedIcons[position] = loaded;
					icon.setImageDrawable(loaded);
				}
			}.load(item.ico_url);
		}
		return row;
	}
}
