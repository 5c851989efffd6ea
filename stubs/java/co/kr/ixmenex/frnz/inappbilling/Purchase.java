// Stand-in for Google Play In-app Billing v3's Purchase: one bought item.
package co.kr.ixmenex.frnz.inappbilling;

public class Purchase {
	private final String sku;
	private final String orderId;

	Purchase(String sku, String orderId) {
		this.sku = sku;
		this.orderId = orderId;
	}

	public String getSku() {
		return sku;
	}

	public String getOrderId() {
		return orderId;
	}
}
