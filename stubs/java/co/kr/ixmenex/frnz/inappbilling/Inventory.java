// Stand-in for Google Play In-app Billing v3's Inventory: the items owned and not yet consumed.
package co.kr.ixmenex.frnz.inappbilling;

import java.util.HashMap;
import java.util.Map;

public class Inventory {
	private final Map<String, Purchase> purchases;

	Inventory(Map<String, Purchase> purchases) {
		this.purchases = new HashMap<String, Purchase>(purchases);
	}

	public Purchase getPurchase(String sku) {
		return purchases.get(sku);
	}
}
