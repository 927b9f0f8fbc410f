/*
 * Callback that downloadData calls on the main thread, on the context it captured, after a new set
 * has been saved.
 */
package pl.oblevia.dogcapsfree.crosspromo;

/**
 * A screen that shows the saved cross-promo set again once a download has saved a new one.
 */
public interface CrossPromoRefreshable {
	public void refreshData();
}
