/*
 * Sells mint through in-app billing and grants free mint from an offer wall or through invites,
 * then adds every credited amount to the locally stored bean count. A paid purchase runs as a
 * chain of callbacks: onClick launches the purchase flow, and onActivityResult hands the result to
 * the helper. The purchase listener then calls consumeItem, a per-SKU inventory listener consumes
 * the purchase, and the consume listener starts a recharge task whose RechargeMintListener updates
 * the count and posts a status-bar notification. Offer-wall rewards take a parallel path through
 * registerAdPopcorn into the same listener. The shared mHelper is set up in onCreate and is
 * disposed and set to null in onDestroy.
 */
package co.kr.ixmenex.frnz.page.more.myprofile;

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
import android.view.View.OnClickListener;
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

/**
 * Acts as the click listener for all six buttons wired in onCreate.
 */
public class PurchaseMintActivity extends BaseActivity implements OnClickListener {

	/**
	 * Running total of offer-wall reward quantities from the latest reward-info callback. It is
	 * static, so every instance of this activity shares it, and it is reset to zero before each
	 * sum.
	 */
	static int adPopcornReward;
	/**
	 * Reward ID of the last item in the latest reward list. onDidGiveRewardItemResult compares
	 * against it so the summed total is sent to the server once, not once per item.
	 */
	String lastCompletedRewardKey;
	
	/**
	 * Holds the dialog built in underConstruction so its button listener can close it.
	 */
	Dialog mDialog;

	// 인앱 관련 프로그램
	IabHelper mHelper;
	private String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

	final String ITEM_SKU = "android.test.purchased";
	final String MINT_10_SKU = "co.kr.ixmenex.frnz.1mint";
	final String MINT_30_SKU = "co.kr.ixmenex.frnz.30mint";
	final String MINT_50_SKU = "co.kr.ixmenex.frnz.50mint";
	final String MINT_110_SKU = "co.kr.ixmenex.frnz.110mint";
	final String MINT_330_SKU = "co.kr.ixmenex.frnz.330mint";
	final String MINT_30_SKU_SALE = "co.kr.ixmenex.frnz.30mint.sale";
	final String MINT_50_SKU_SALE = "co.kr.ixmenex.frnz.50mint.sale";
	final String MINT_110_SKU_SALE = "co.kr.ixmenex.frnz.110mint.sale";
	final String MINT_330_SKU_SALE = "co.kr.ixmenex.frnz.330mint.sale";
	/**
	 * Request codes passed to launchPurchaseFlow and returned through onActivityResult to
	 * handleActivityResult.
	 */
	final int RESULT_10MINT = 10010;
	final int RESULT_30MINT = 10030;
	final int RESULT_50MINT = 10050;
	final int RESULT_110MINT = 10110;
	final int RESULT_330MINT = 10330;
	
	//구매 완료 리스너
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// Only successful purchases go on to consumption; a failed or cancelled flow ends here and
		// nothing is credited.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isSuccess()) {
				consumeItem(purchase.getSku());
			}
		}
	};

	//소모품 처리 리스너
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Runs after a purchase is consumed. It maps the SKU, regular or sale, to a mint amount
		// and sends that amount with the order ID through RechargeMintTask, whose result reaches
		// RechargeMintListener.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (result.isSuccess()) {
				
				//완료된 상품이 어떤 것인지 판별한 후 ...
				String item = purchase.getSku();
				
				// The 10-mint branch logs no screen event, unlike the other amounts.
				if (item.equals(MINT_10_SKU)){
					new RechargeMintTask(PurchaseMintActivity.this, String.valueOf(10),
							purchase.getOrderId(),
							new RechargeMintListener())
							.showProgress(true).execute();
				}

				else if (item.equals(MINT_30_SKU)
						|| item.equals(MINT_30_SKU_SALE)) {
					// The analytics event is logged before the server request, so it is recorded
					// even if the recharge later fails.
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_30charge_complete, 0);

					new RechargeMintTask(PurchaseMintActivity.this, String.valueOf(30),
							purchase.getOrderId(),
							new RechargeMintListener())
							.showProgress(true).execute();				}

				else if (item.equals(MINT_50_SKU) || item.equals(MINT_50_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_50charge_complete, 0);

					new RechargeMintTask(PurchaseMintActivity.this, String.valueOf(50),
							purchase.getOrderId(), new RechargeMintListener())
							.showProgress(true).execute();

				}

				else if (item.equals(MINT_110_SKU)
						|| item.equals(MINT_110_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_110charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String.valueOf(110),
							purchase.getOrderId(), new RechargeMintListener())
							.showProgress(true).execute();

				}

				else if (item.equals(MINT_330_SKU)
						|| item.equals(MINT_330_SKU_SALE)) {
					trackScreenEvent(R.string.screen_myprofile,
							R.string.myprofile_mint,
							R.string.myprofile_mint_330charge_complete, 0);
					new RechargeMintTask(PurchaseMintActivity.this, String.valueOf(330),
							purchase.getOrderId(), new RechargeMintListener())
							.showProgress(true).execute();

				}

			}
		}
	};


	// 소모품으로 처리하는 리스너
	IabHelper.QueryInventoryFinishedListener mReceivedInventory10Listener = new IabHelper.QueryInventoryFinishedListener() {
		// Each inventory listener consumes the purchase for one fixed SKU, and consumeItem picks
		// the listener so the SKU bought is the SKU consumed. Consuming lets the same item be
		// bought again.
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			// If the inventory query fails, nothing is consumed and no mint is granted.
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_10_SKU),
						mConsumeFinishedListener);
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mReceivedInventory30Listener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_30_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory50Listener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_50_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory110Listener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_110_SKU),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory330Listener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_330_SKU),
						mConsumeFinishedListener);
			}
		}
	};
	
	IabHelper.QueryInventoryFinishedListener mReceivedInventory30SaleListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_30_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory50SaleListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_50_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory110SaleListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_110_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};

	IabHelper.QueryInventoryFinishedListener mReceivedInventory330SaleListener = new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result,
				Inventory inventory) {
			if (result.isSuccess()) {
				mHelper.consumeAsync(inventory.getPurchase(MINT_330_SKU_SALE),
						mConsumeFinishedListener);
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 액티비티 생성
		setContentView(R.layout.purchase_mint_layout);

		// 타이틀 바 설정
		ActionTitle titleBar = new ActionTitle(this, findViewById(R.id.purchase_title), ActionTitle.TITLE_THEME_GREEN);
		titleBar.setTitleText(getString(R.string.purchase_title));

		// 타이틀 바 설정 끝

		// 인앱 결제 설정
		mHelper = new IabHelper(this, base64EncodedPublicKey);
		// Setup is asynchronous; the listener only logs success and takes no action on failure.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (result.isSuccess() && mHelper != null) {
					Log.i("IAB", "setup okay");
				}
			}
		});

		// All six buttons route to onClick below.
		findViewById(R.id.purchase_30_btn).setOnClickListener(this);
		findViewById(R.id.purchase_50_btn).setOnClickListener(this);
		findViewById(R.id.purchase_110_btn).setOnClickListener(this);
		findViewById(R.id.purchase_330_btn).setOnClickListener(this);
		findViewById(R.id.purchase_by_free).setOnClickListener(this);
		findViewById(R.id.purchase_by_invite).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// While the helper has an async operation running, every tap is ignored, including the
		// free and invite buttons, so two billing operations do not overlap.
		if (!mHelper.isAsyncInProgress()) {
			switch (v.getId()) {

			// Each paid button launches the sale SKU. The regular SKUs appear only in consumeItem
			// and the consume listener.
			case R.id.purchase_30_btn:

		/* 구매 요청 */
				mHelper.launchPurchaseFlow(this, MINT_30_SKU_SALE, RESULT_30MINT,
					mPurchaseFinishedListener);

				break;

			case R.id.purchase_50_btn:

		/* 구매 요청 */
				mHelper.launchPurchaseFlow(this, MINT_50_SKU_SALE, RESULT_50MINT,
					mPurchaseFinishedListener);


				break;

			case R.id.purchase_110_btn:

		/* 구매 요청 */
				mHelper.launchPurchaseFlow(this, MINT_110_SKU_SALE, RESULT_110MINT,
					mPurchaseFinishedListener);

				break;

			case R.id.purchase_330_btn:

				mHelper.launchPurchaseFlow(this, MINT_330_SKU_SALE, RESULT_330MINT,
					mPurchaseFinishedListener);

				break;

			// Free charge: the reward listener is registered and the wall is styled before the
			// wall opens.
			case R.id.purchase_by_free:
				
				trackScreenEvent(R.string.screen_myprofile,
						R.string.myprofile_mint,
						R.string.myprofile_mint_freecharge, 0);
				
				registerAdPopcorn();
				
				styleAdPopcorn();
				IgawAdpopcorn.openOfferWall(this);
				
				break;
				
			case R.id.purchase_by_invite:

				trackScreenEvent(R.string.screen_myprofile,
						R.string.myprofile_mint,
						R.string.myprofile_mint_invitecharge, 0);
				
				// Invite charge only logs the event and opens the share flow; any mint granted for
				// it is not handled here.
				AppManager.shareWithFriend(this);
				
		        break;
			}
			
		}

	}
	
	private void styleAdPopcorn() {
		// The styler fields are static and are read when the wall opens, so they are set just
		// before openOfferWall.
		AdPOPcornStyler.themeStyle.themeColor = Color.parseColor("#71d398");
		AdPOPcornStyler.offerwall.Title = "무료충전";
		AdPOPcornStyler.themeStyle.textThemeColor = Color.parseColor("#222222");
		AdPOPcornStyler.themeStyle.rewardThemeColor = Color.parseColor("#71d398");
		AdPOPcornStyler.themeStyle.rewardCheckThemeColor = Color.parseColor("#71d398");
	}
	
	private void registerAdPopcorn() {
		// Ties offer-wall rewards to this user's code from preferences.
		IgawCommon.setUserId(preference.getMyUserCode());
		
		IgawCommon.setClientRewardEventListener(new IgawRewardItemEventListener() {
			
			@Override
			public void onGetRewardInfo(boolean isSuccess,
					String ResultErrorMessage,
					IgawRewardItem[] igawRewardItemList) {
				if (isSuccess) {
					// A successful callback with an empty list grants nothing and only shows a
					// toast.
					if (igawRewardItemList.length == 0) {
						Toast.makeText(PurchaseMintActivity.this, "there is no Item",
								Toast.LENGTH_LONG).show();
					} else {
						
						// Example: items with quantities 5 and 10 give adPopcornReward 15, and
						// lastCompletedRewardKey becomes the second item's ID.
						adPopcornReward = 0;
						lastCompletedRewardKey = igawRewardItemList[igawRewardItemList.length - 1].getRTID();
						
						for (IgawRewardItem item : igawRewardItemList) {
							adPopcornReward += item.getRewardQuantity();
							
							// Marks each item as given regardless of anything else; each call
							// answers through onDidGiveRewardItemResult below.
							item.didGiveRewardItem(); //무조건 지급
						}
					}
				} else {
					Log.d("adpopcorn", "fail to receive adpopcorn reward info");
				}
			}
			
			@Override
			public void onDidGiveRewardItemResult(boolean isSuccess,
					String errorMessage, int quantity, String rewardItemId) {
				if (isSuccess) {
					// Only the result for the last item starts the recharge, sending the whole sum
					// once. With the example above, one task is sent for 15 with the second item's
					// ID, and no progress dialog is shown.
					if (rewardItemId.equals(lastCompletedRewardKey)) {
						new RechargeOfferwallMintTask(PurchaseMintActivity.this, String.valueOf(adPopcornReward), rewardItemId,
								new RechargeMintListener())
								.showProgress(false).execute();
					}
				} else {
					// Failed, duplicate or unverified grants only show the error message; no mint
					// is added.
					Toast.makeText(PurchaseMintActivity.this, "지급처리실패이유 : "+errorMessage,
							Toast.LENGTH_LONG).show();
					//지급실패 또는 중복 및 인증 실패한 케이스 입니다.
				}
			}
		});
		
		// Closing the offer wall triggers nothing.
		IgawAdpopcorn.setEventListener(this, new IAdPOPcornEventListener(){

			@Override
			public void OnClosedOfferWallPage() {
				
			}

			
		});
	}

	/**
	 * Shared success handler for paid and offer-wall recharges; obj is the credited amount as a
	 * decimal string.
	 */
	class RechargeMintListener extends PostTaskListener {

		@Override
		public void onSuccess(Object obj) {
			String mint = (String) obj;

			// Example: stored beans "120" plus mint "30" gives 150, which is saved back as "150".
			// Both strings must parse as integers, or parseInt throws.
			int prevNum = Integer.parseInt(preference.getBeans());
			prevNum += Integer.parseInt(mint);

			preference.setBeans(String.valueOf(prevNum));

			int icon = R.drawable.statusbar_icon;
			
			String message = String.format(getString(R.string.free_charge_success), Integer.parseInt(mint));
			String title = getString(R.string.app_name);
			
			long when = System.currentTimeMillis();
			Intent notificationIntent = new Intent();
			// Wraps an empty Intent; FLAG_UPDATE_CURRENT updates any existing pending intent with
			// request code 0 instead of creating another.
			PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// Clears any earlier charge notification, which uses the same id 0 as notify below.
			notificationManager.cancel(0);
			
			Notification notification = new Notification(icon, message, when);
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			// Uses sound when notification volume is above zero and vibration when it is muted.
			int volume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
			
			//Notification 소리 또는 진동 설정
			if (volume > 0)
				notification.defaults |= Notification.DEFAULT_SOUND;
			else
				notification.defaults |= Notification.DEFAULT_VIBRATE;
			
			
			notification.setLatestEventInfo(getApplicationContext(), title, message, contentIntent);
			// Auto-cancel removes the notification when the user taps it.
			notification.flags |=Notification.FLAG_AUTO_CANCEL;
			notificationManager.notify(0, notification);
		}

		@Override
		public void onException(Object obj) {
			// Failures fall through to the base listener, so beans are unchanged and no
			// notification is posted.
			super.onException(obj);
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while a billing operation runs, keeping the activity alive for that
		// operation's callback.
		if (!mHelper.isAsyncInProgress())
			super.onBackPressed();
	}

	/**
	 * Shows a one-button dialog with the under-construction text; the confirm button closes it
	 * through mDialog.
	 */
	private void underConstruction(){
		mDialog = DialogView.oneButtonBoldTextDialogShow(this, 
                getString(R.string.under_construction), 
                getString(R.string.confirm),
                new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						DialogView.closeDialog(mDialog);
						
					}
				});
	mDialog.show();
	}
	
	/**
	 * 판매 완료된 상품 처리
	 */
	public void consumeItem(String sku) {
		// Chooses the inventory listener matching the SKU. An SKU outside these nine starts no
		// query, so that purchase stays unconsumed.
		if (sku.equals(MINT_10_SKU))
			mHelper.queryInventoryAsync(mReceivedInventory10Listener);

		else if (sku.equals(MINT_30_SKU))
			mHelper.queryInventoryAsync(mReceivedInventory30Listener);

		else if (sku.equals(MINT_50_SKU))
			mHelper.queryInventoryAsync(mReceivedInventory50Listener);

		else if (sku.equals(MINT_110_SKU))
			mHelper.queryInventoryAsync(mReceivedInventory110Listener);

		else if (sku.equals(MINT_330_SKU))
			mHelper.queryInventoryAsync(mReceivedInventory330Listener);
		
		else if (sku.equals(MINT_30_SKU_SALE))
			mHelper.queryInventoryAsync(mReceivedInventory30SaleListener);

		else if (sku.equals(MINT_50_SKU_SALE))
			mHelper.queryInventoryAsync(mReceivedInventory50SaleListener);

		else if (sku.equals(MINT_110_SKU_SALE))
			mHelper.queryInventoryAsync(mReceivedInventory110SaleListener);

		else if (sku.equals(MINT_330_SKU_SALE))
			mHelper.queryInventoryAsync(mReceivedInventory330SaleListener);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// mHelper is null after onDestroy, and any late results are then dropped.
		if (mHelper == null)
			return;
		// Results the helper does not claim as a purchase response go to the base class.
		if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (mHelper != null)
			mHelper.dispose();
		// Setting mHelper to null lets onActivityResult detect that the helper was disposed.
		mHelper = null;
	}
}
