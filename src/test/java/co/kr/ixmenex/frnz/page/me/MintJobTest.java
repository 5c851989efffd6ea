/*
 * Checks how mint is bought and earned from the shop screen. A buy with no prepared test purchase
 * leaves the balance at 0, while a prepared 30-mint purchase raises both the local and server
 * balance to 30 and posts one notification. An offerwall reward of 7 credits 7, and the invite
 * button starts a chooser.
 */
package co.kr.ixmenex.frnz.page.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.TestSupport;
import co.kr.ixmenex.frnz.inappbilling.IabHelper;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;

import com.igaworks.adpopcorn.cores.RewardManager;

@RunWith(RobolectricTestRunner.class)
public class MintJobTest {

	private static String serverMint(Context c) {
		// Reads the balance the server holds under bean_point, to compare with the local one.
		return new GeneralApi(c).getMyProfile().get("bean_point");
	}

	@Test
	public void paidPurchaseRechargesAndUnpaidLeavesMint() throws Exception {
		PreferencesManager pref = TestSupport.signedIn("buyer");
		pref.setBeans("0");
		PurchaseMintActivity shop = Robolectric.buildActivity(PurchaseMintActivity.class).setup().get();
		shop.findViewById(R.id.purchase_50_btn).performClick();
		// No purchase completes here, so there is no balance change to wait for; the test waits
		// until the billing helper is idle instead.
		TestSupport.waitFor(() -> !shop.mHelper.isAsyncInProgress());
		assertEquals("0", pref.getBeans());
		assertEquals("0", serverMint(shop));

		// Prepares what the next buy returns; the random order id keeps each order distinct.
		IabHelper.setTestPurchase("co.kr.ixmenex.frnz.30mint", "order-" + UUID.randomUUID());
		shop.findViewById(R.id.purchase_30_btn).performClick();
		TestSupport.waitFor(() -> "30".equals(pref.getBeans()));
		assertEquals("30", serverMint(shop));
		NotificationManager nm = (NotificationManager) shop.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void offerwallRewardAndInvite() throws Exception {
		PreferencesManager pref = TestSupport.signedIn("free");
		pref.setBeans("0");
		PurchaseMintActivity shop = Robolectric.buildActivity(PurchaseMintActivity.class).setup().get();
		shop.findViewById(R.id.purchase_by_free).performClick();
		// Delivers 7 mint as an offerwall reward after the free button opened the wall.
		RewardManager.deliverTestReward("mint", 7);
		TestSupport.waitFor(() -> "7".equals(pref.getBeans()));
		assertEquals("7", serverMint(shop));

		shop.findViewById(R.id.purchase_by_invite).performClick();
		Intent chooser = shadowOf(shop).getNextStartedActivity();
		// The started intent is a chooser, and the intent wrapped in its EXTRA_INTENT must be a
		// send.
		assertEquals(Intent.ACTION_SEND, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}
}
