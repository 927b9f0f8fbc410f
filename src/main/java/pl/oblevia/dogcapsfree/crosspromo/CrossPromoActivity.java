/*
 * Shows the launcher list of the saved cross-promo set, one row per item through
 * CrossPromoListViewAdapter, and opens an item's URL when its row is tapped.
 */
package pl.oblevia.dogcapsfree.crosspromo;

import android.app.ListActivity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import pl.oblevia.dogcapsfree.R;

/**
 * Lists the saved set's launcher items; a tap on a row with a URL opens it.
 */
public class CrossPromoActivity extends ListActivity {
	private List<CrossPromoItem> items;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The saved set is read once, at creation, so a set must have been saved before this
		// screen opens.
		items = CrossPromoLogic.getInstance().getCrossPromoSet().launcher;
		setListAdapter(new CrossPromoListViewAdapter(this, R.layout.custom_list_item, items));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// position indexes the same list the adapter was given.
		String url = items.get(position).url;
		if (url != null && url.length() > 0)
			startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}
}
