/*
 * Sells mint through Google in-app billing and also grants it from a rewarded offer wall, then
 * adds the granted amount to the locally stored balance. A paid purchase runs click,
 * launchPurchaseFlow, onActivityResult handing the result to the helper, the purchase listener,
 * consumeItem, a per-SKU inventory query, consumeAsync, and finally the consume listener, which
 * starts RechargeMintTask with the amount and order id. Offer wall rewards are summed in
 * onGetRewardInfo and recharged once, when the last reward key is confirmed. Both paths end in
 * RechargeMintListener, which updates the stored balance and posts a notification.
 */
package co.kr.ixmenex.frnz.page.me;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.inappbilling.IabHelper;
import co.kr.ixmenex.frnz.inappbilling.IabResult;
import co.kr.ixmenex.frnz.inappbilling.Inventory;
import co.kr.ixmenex.frnz.inappbilling.Purchase;
import co.kr.ixmenex.frnz.main.BaseActivity;
import co.kr.ixmenex.frnz.manager.AppManager;
import co.kr.ixmenex.frnz.tasks.PostTaskListener;
import co.kr.ixmenex.frnz.tasks.RechargeMintTask;
import co.kr.ixmenex.frnz.tasks.RechargeOfferwallMintTask;

import com.igaworks.IgawCommon;
import com.igaworks.adpopcorn.IgawAdpopcorn;
import com.igaworks.adpopcorn.interfaces.IAdPOPcornEventListener;
import com.igaworks.adpopcorn.style.AdPOPcornStyler;
import com.igaworks.interfaces.IgawRewardItem;
import com.igaworks.interfaces.IgawRewardItemEventListener;

public class PurchaseMintActivity extends BaseActivity implements
		View.OnClickListener {

	// ////
	// Google In App Billing
	// ////

	// Billing Helper
	IabHelper mHelper;

	/**
	 * Passed to the IabHelper constructor in onCreate; the helper is built with whatever string is
	 * held here.
	 */
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	// Test product
	final String ITEM_SKU = "android.test.purchased";

	// 1, 30, 50, 110, 330 mint purchased item
	final String MINT_10_SKU = "co.kr.ixmenex.frnz.1mint";
	/**
	 * Each paid SKU maps to a fixed mint amount in mConsumeFinishedListener, so a new SKU needs a
	 * constant, an inventory listener, a consumeItem branch and a consume branch.
	 */
	final String MINT_30_SKU = "co.kr.ixmenex.frnz.30mint";
	final String MINT_50_SKU = "co.kr.ixmenex.frnz.50mint";
	final String MINT_110_SKU = "co.kr.ixmenex.frnz.110mint";
	final String MINT_330_SKU = "co.kr.ixmenex.frnz.330mint";

	// 30, 50, 110, 330 mint sale purchased item
	final String MINT_30_SKU_SALE = "co.kr.ixmenex.frnz.30mint.sale";
	/**
	 * The sale SKUs credit exactly the same amount as their regular counterparts in the consume
	 * listener; onClick only launches the regular ones.
	 */
	final String MINT_50_SKU_SALE = "co.kr.ixmenex.frnz.50mint.sale";
	final String MINT_110_SKU_SALE = "co.kr.ixmenex.frnz.110mint.sale";
	final String MINT_330_SKU_SALE = "co.kr.ixmenex.frnz.330mint.sale";

	// Request Code
	final int RESULT_10MINT = 10010;
	/**
	 * Request codes given to launchPurchaseFlow, e.g. the 30 button uses 10030; onActivityResult
	 * lets the helper decide which codes belong to it.
	 */
	final int RESULT_30MINT = 10030;
	final int RESULT_50MINT = 10050;
	final int RESULT_110MINT = 10110;
	final int RESULT_330MINT = 10330;

	// UI Components
	TextView mPrice30;
	TextView mPrice50;
	TextView mPrice110;
	TextView mPrice330;

	/**
	 * Kept in a field so the dialog's own button listener can close it.
	 */
	Dialog mDialog;

	/**
	 * Purchase Complete Listener
	 */
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			// Only a successful purchase goes on to consumption; on failure nothing is consumed
			// and no mint is credited.
			if (result.isSuccess()) {
				// Consumption first re-queries the inventory for this SKU, then consumes the
				// purchase found there.
				consumeItem(purchase.getSku());

			}
		}
	};

	/**
	 * Consume Complete Listener
	 */
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {

		/**
		 * Once an item is consumed, recharge the matching amount of mint.
		 */
		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			// Mint is credited only after consumption succeeds, so a failed consume leaves the
			// purchase unconsumed and uncredited.
			if (result.isSuccess()) {
				String item = purchase.getSku();

				// 10 mint purchased
				if (item.equals(MINT_10_SKU)) {
					// Unlike the other branches, the 10-mint branch records no screen event before
					// recharging; the order id is sent to the task along with the amount.
					new RechargeMintTask(PurchaseMintActivity.this, String
							.valueOf(10), purchase.getOrderId(),
							new RechargeMintListener()).showProgress(true)
							.execute();
				}
				// 30 mint purchased
				else if (item.equals(MINT_30_SKU)
						|| item.equals(MINT_30_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_30charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String
							.valueOf(30), purchase.getOrderId(),
							new RechargeMintListener()).showProgress(true)
							.execute();
				}
				// 50 mint purchased
				else if (item.equals(MINT_50_SKU)
						|| item.equals(MINT_50_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_50charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String
							.valueOf(50), purchase.getOrderId(),
							new RechargeMintListener()).showProgress(true)
							.execute();
				}
				// 110 mint purchased
				else if (item.equals(MINT_110_SKU)
						|| item.equals(MINT_110_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_110charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String
							.valueOf(110), purchase.getOrderId(),
							new RechargeMintListener()).showProgress(true)
							.execute();
				}
				// 330 mint purchased
				else if (item.equals(MINT_330_SKU)
						|| item.equals(MINT_330_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_330charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String
							.valueOf(330), purchase.getOrderId(),
							new RechargeMintListener()).showProgress(true)
							.execute();
				}
			}
		}
	};

	/*******************************************************************************************
	 * CONSUME
	 *******************************************************************************************/
	// 10 mint inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory10Listener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// On success the purchase for this listener's fixed SKU is taken from the inventory
			// and consumed; a failed query stops the chain without crediting.
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_10_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// 30 mint inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory30Listener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_30_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// 50 mint inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory50Listener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_50_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// 110 mint inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory110Listener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_110_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// 330 mint inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory330Listener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_330_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	// 30 mint sale inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory30SaleListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_30_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	// 50 mint sale inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory50SaleListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_50_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	// 110 mint sale inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory110SaleListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_110_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	// 330 mint sale inventory listener
	IabHelper.QueryInventoryFinishedListener mReceivedInventory330SaleListener = new IabHelper.QueryInventoryFinishedListener() {

		@Override
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_330_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	/*****************************************************************************************
	 * LIFECYCLE
	 *****************************************************************************************/
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.purchase_mint_layout);

		// Header View
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.purchase_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.purchase_title));
		titleBar.setLeftAction(R.drawable.actionbar_left_back,
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});

		// Google IAB
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup runs asynchronously; purchases launched before it finishes depend on the helper's
		// own state checks.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess()) {
					// onDestroy nulls mHelper, so a setup callback arriving after destruction
					// returns here.
					if (mHelper == null)
						return;
					Log.i("IAB", "setup okay");
				}
			}
		});

		// All six buttons are handled by this activity's onClick.
		findViewById(R.id.purchase_30_btn).setOnClickListener(this);
		findViewById(R.id.purchase_50_btn).setOnClickListener(this);
		findViewById(R.id.purchase_110_btn).setOnClickListener(this);
		findViewById(R.id.purchase_330_btn).setOnClickListener(this);
		findViewById(R.id.purchase_by_free).setOnClickListener(this);
		findViewById(R.id.purchase_by_invite).setOnClickListener(this);

		// Purchase Price
		mPrice30 = (TextView) findViewById(R.id.purchase_30_price);
		// Each price label is the currency unit string, one space, then the price string from
		// resources.
		mPrice30.setText(getResources().getString(R.string.currency_unit) + " "
				+ getResources().getString(R.string.price_30));

		mPrice50 = (TextView) findViewById(R.id.purchase_50_price);
		mPrice50.setText(getResources().getString(R.string.currency_unit) + " "
				+ getResources().getString(R.string.price_50));

		mPrice110 = (TextView) findViewById(R.id.purchase_110_price);
		mPrice110.setText(getResources().getString(R.string.currency_unit)
				+ " " + getResources().getString(R.string.price_110));

		mPrice330 = (TextView) findViewById(R.id.purchase_330_price);
		mPrice330.setText(getResources().getString(R.string.currency_unit)
				+ " " + getResources().getString(R.string.price_330));
	}

	/*****************************************************************************************
	 * UI LISTENER
	 *****************************************************************************************/
	@Override
	public void onClick(View v) {

		// If Google Billing is already in progress, ignore
		if (mHelper.isAsyncInProgress()) {
			// While the helper has an async operation running, taps are ignored so a second
			// purchase or consume cannot overlap.
			return;
		} else {
			switch (v.getId()) {
			// Each paid button starts the purchase flow for its regular SKU with its own request
			// code; the result comes back through onActivityResult.
			case R.id.purchase_30_btn:
				mHelper.launchPurchaseFlow(PurchaseMintActivity.this,
						MINT_30_SKU, RESULT_30MINT, mPurchaseFinishedListener);
				break;

			case R.id.purchase_50_btn:
				mHelper.launchPurchaseFlow(PurchaseMintActivity.this,
						MINT_50_SKU, RESULT_50MINT, mPurchaseFinishedListener);
				break;

			case R.id.purchase_110_btn:
				mHelper.launchPurchaseFlow(PurchaseMintActivity.this,
						MINT_110_SKU, RESULT_110MINT, mPurchaseFinishedListener);
				break;

			case R.id.purchase_330_btn:
				mHelper.launchPurchaseFlow(PurchaseMintActivity.this,
						MINT_330_SKU, RESULT_330MINT, mPurchaseFinishedListener);
				break;

			case R.id.purchase_by_free:
				// Ad Popcorn offer wall
				trackScreenEvent(R.string.screen_myprofile,
						R.string.myprofile_mint,
						R.string.myprofile_mint_freecharge, 0);
				// Listeners and user id are registered before the wall opens so rewards earned
				// there reach this activity.
				registerAdPopcorn();
				styleAdPopcorn();
				IgawAdpopcorn.openOfferWall(this);
				break;

			case R.id.purchase_by_invite:
				trackScreenEvent(R.string.screen_myprofile,
						R.string.myprofile_mint,
						R.string.myprofile_mint_invitecharge, 0);
				// Invite charge only tracks the event and opens sharing; no mint is credited here.
				AppManager.shareWithFriend(this);
				break;
			
			default:
				break;
			}
		}
	}
	
	/***
	 * Applies style-related data to the offer wall.
	 */
	private void styleAdPopcorn() {
		
		// Style ad popcorn(theme colors)
		AdPOPcornStyler.themeStyle.themeColor = Color.parseColor("#71d398");
		// Only theme colours and the title are set; they apply to the offer wall opened right
		// after.
		AdPOPcornStyler.offerwall.Title = "무료충전";
		AdPOPcornStyler.themeStyle.textThemeColor = Color.parseColor("#222222");
		AdPOPcornStyler.themeStyle.rewardThemeColor = Color.parseColor("#71d398");
		AdPOPcornStyler.themeStyle.rewardCheckThemeColor = Color.parseColor("#71d398");
		
	}
	/**
	 * Register Ad Popcorn listeners
	 */
	String lastCompletedRewardKey;
	/**
	 * Static, so the running total is shared by every instance of this activity; it is reset at
	 * the start of each non-empty reward batch.
	 */
	static int adPopcornReward;

	private void registerAdPopcorn() {
		// Rewards are tied to the user code from preferences.
		IgawCommon.setUserId(preference.getMyUserCode());
		
		// Set Listener
		IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {
			
			@Override
			public void onGetRewardInfo(boolean isSuccess, String resultMessage, IgawRewardItem[] rewardItems) {
				
				// If success to get reward info,
				if (isSuccess) {
					
					// If there's no item to reward, notify
					if (rewardItems.length == 0) {
						// With no reward items, only a toast is shown and no recharge starts.
						Toast.makeText(PurchaseMintActivity.this, "there is no Item", Toast.LENGTH_LONG).show(); 
					} else {
						
						// reset ad popcorn reward
						adPopcornReward = 0;
						
						// store last completed reward key
						lastCompletedRewardKey = rewardItems[rewardItems.length-1].getRTID();
						
						// Quantities are summed over the batch, e.g. items of 5 and 10 give
						// adPopcornReward 15, and each item is reported as given.
						for(int i = 0 ; i < rewardItems.length; i++){
							
	                         // cumulate free charge mint
	                         IgawRewardItem rewardItem = rewardItems[i];
	                         adPopcornReward += rewardItem.getRewardQuantity();
	                         
	                         // and mark adpopcorn reward as gave
	                         rewardItem.didGiveRewardItem();
	                     }
					}
					
				} else {
					Log.d("adpopcorn", "fail to receive adpopcorn reward info");
				}
			} 
			
			@Override
			public void onDidGiveRewardItemResult(boolean isSuccess, String resultMessage, int resultCode, String completeRewardKey) {
				
				if(isSuccess){
					// Only the confirmation for the last item's key starts a recharge, with the
					// whole batch total, so one batch is credited once; confirmations of earlier
					// keys are ignored.
					if (completeRewardKey.equals(lastCompletedRewardKey)) {
						new RechargeOfferwallMintTask(PurchaseMintActivity.this, 
								String.valueOf(adPopcornReward), completeRewardKey, new RechargeMintListener()).showProgress(false).execute();
					} 
				} else {
					// On failure the library's result message is shown to the user and nothing is
					// credited.
					Toast.makeText(PurchaseMintActivity.this, "지급처리실패이유 : "+resultMessage, Toast.LENGTH_LONG).show();
				}
			}
		});
		// The close callback is empty; closing the wall triggers no refresh.
		IgawAdpopcorn.setEventListener(PurchaseMintActivity.this, new IAdPOPcornEventListener() {
            @Override
            public void OnClosedOfferWallPage() {
            }
        });
       
	}
	
	@Override
	public void onBackPressed() {
		// Back is ignored while a billing operation is running, keeping the activity alive until
		// its callbacks finish.
		if (!mHelper.isAsyncInProgress()) {
			super.onBackPressed();
		}
	}

	/**
	 * Shows an under-construction dialog
	 */
	private void underConstruction() {
		// Shows a one-button dialog whose confirm button closes it.
		mDialog = DialogView.oneButtonBoldTextDialogShow(this,
				getString(R.string.under_construction),
				getString(R.string.confirm), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogView.closeDialog(mDialog);
					}
				});
		mDialog.show();
	}

	/**
	 * Consume Item
	 */
	public void consumeItem(String sku) {
		// Picks the inventory listener that matches the SKU; a SKU that matches none of the nine
		// constants is not consumed or credited.
		if (sku.equals(MINT_10_SKU)) {
			mHelper.queryInventoryAsync(mReceivedInventory10Listener);
		} else if (sku.equals(MINT_30_SKU)) {
			mHelper.queryInventoryAsync(mReceivedInventory30Listener);
		} else if (sku.equals(MINT_50_SKU)) {
			mHelper.queryInventoryAsync(mReceivedInventory50Listener);
		} else if (sku.equals(MINT_110_SKU)) {
			mHelper.queryInventoryAsync(mReceivedInventory110Listener);
		} else if (sku.equals(MINT_330_SKU)) {
			mHelper.queryInventoryAsync(mReceivedInventory330Listener);
		} else if (sku.equals(MINT_30_SKU_SALE)) {
			mHelper.queryInventoryAsync(mReceivedInventory30SaleListener);
		} else if (sku.equals(MINT_50_SKU_SALE)) {
			mHelper.queryInventoryAsync(mReceivedInventory50SaleListener);
		} else if (sku.equals(MINT_110_SKU_SALE)) {
			mHelper.queryInventoryAsync(mReceivedInventory110SaleListener);
		} else if (sku.equals(MINT_330_SKU_SALE)) {
			mHelper.queryInventoryAsync(mReceivedInventory330SaleListener);
		}
	}

	/**
	 * In-app Purchase Response
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Pass on the activity result to the helper for handling
		if (mHelper != null) {
			// The helper returns false for results it does not own, which then go to the
			// superclass; when mHelper is null, the result is dropped.
			if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
				super.onActivityResult(requestCode, resultCode, data);
			}
		}
	}

	/*****************************************************************************************
	 * LIFECYCLE OVERRIDE
	 *****************************************************************************************/
	@Override
	public void onDestroy() {
		// The helper is disposed and nulled, so pending callbacks see null, e.g. the setup check.
		super.onDestroy();
		if (mHelper != null) {
			mHelper.dispose();
			mHelper = null;
		}
	}

	/*****************************************************************************************
	 * POST TASK LISTENER
	 *****************************************************************************************/
	class RechargeMintListener extends PostTaskListener {
		@Override
		public void onSuccess(Object obj) {
			// The task result is the credited amount as a decimal string; a non-numeric value,
			// stored or returned, makes parseInt throw.
			String mint = (String) obj;
			// The balance lives in preferences as a string, e.g. stored "25" plus "30" is saved as
			// "55".
			int prevNum = Integer.parseInt(preference.getBeans());
			prevNum = prevNum + Integer.parseInt(mint);
			preference.setBeans(String.valueOf(prevNum));

			// notify user
			int icon = R.drawable.statusbar_icon;
			long when = System.currentTimeMillis();
			String text = String.format(
					getString(R.string.free_charge_success), Integer
							.parseInt(mint));
			NotificationManager mNM;

			mNM = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Notification id 0 is cancelled and then reused, so only the latest recharge notice
			// stays visible.
			mNM.cancel(0);

			Notification noti;
			noti = new Notification(icon, text, when);

			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			int volume = audioManager
					.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			// Sound is used when the notification stream volume is above zero, otherwise
			// vibration.
			if (volume > 0) {
				noti.defaults |= Notification.DEFAULT_SOUND;
			} else {
				noti.defaults |= Notification.DEFAULT_VIBRATE;
			}

			final String title = getString(R.string.app_name);
			// The pending intent wraps an empty intent, so tapping the notice only dismisses it,
			// via FLAG_AUTO_CANCEL.
			Intent intent = new Intent();
			PendingIntent pIntent = PendingIntent.getActivity(
					getApplicationContext(), 0, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			noti.setLatestEventInfo(getApplicationContext(), title, text,
					pIntent);

			noti.flags |= Notification.FLAG_AUTO_CANCEL;

			mNM.notify(0, noti);
		}

		@Override
		public void onException(Object obj) {
			// Errors are left to the base listener; the balance is unchanged.
			super.onException(obj);
		}
	}
}
