/*
 * Data of one promoted app, filled by Gson from saved or downloaded JSON; the field names are the
 * JSON keys.
 */
package pl.oblevia.dogcapsfree.crosspromo;

/**
 * One promoted app. Saved and downloaded as JSON under these field names.
 */
public class CrossPromoItem {
	/** Drawable id of a bundled icon, 0 when the icon comes from ico_url. */
	public int ico_local;
	public String ico_url;
	public String title;
	/** Opened on a tap; a row without it does nothing. */
	public String url;
}
