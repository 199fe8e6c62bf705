/*
 * Declares showing a purchase dialog for a source and position, and hiding it.
 */
package app.store;

public interface PurchaseDialog {
	public void showPurchaseDialog(String Source, int position);
	public void hidePurchaseDialog();
}
