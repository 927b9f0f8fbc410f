/*
 * Holds a project's two lists of cross-promo items, as stored and downloaded in JSON. Both lists
 * start empty, and Gson keeps these initial values when a key is missing. The settings list feeds
 * the settings screen and the launcher list feeds the launcher screens.
 */
package pl.oblevia.dogcapsfree.crosspromo;

import java.util.ArrayList;
import java.util.List;

/**
 * The promoted apps of a project: rows for the settings screen and for the launcher.
 */
public class CrossPromoSet {
	public List<CrossPromoItem> settings = new ArrayList<CrossPromoItem>();
	public List<CrossPromoItem> launcher = new ArrayList<CrossPromoItem>();

	/**
	 * The set saved before the project's set is first downloaded: no rows yet.
	 */
	public static CrossPromoSet initial(String projectId) {
		return new CrossPromoSet();
	}
}
