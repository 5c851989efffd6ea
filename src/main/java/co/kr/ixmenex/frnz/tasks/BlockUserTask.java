package co.kr.ixmenex.frnz.tasks;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.manager.PreferencesManager;
import co.kr.ixmenex.frnz.manager.api.GeneralApi;
import co.kr.ixmenex.frnz.manager.api.RequestResult;
import co.kr.ixmenex.frnz.util.BaseAsyncTask;
import co.kr.ixmenex.frnz.util.BaseException;
import co.kr.ixmenex.frnz.util.UpdateFlags;

import java.util.Map;

public class BlockUserTask extends BaseAsyncTask<Void>{

	PostTaskListener listener;
	String userId;
	/**
	 * Supplied by the caller; it alone decides whether the stored friend count is decremented on
	 * success.
	 */
	boolean isFriend;
    Dialog mDialog;

	public BlockUserTask(Context context, String userId, boolean isFriend, PostTaskListener listener) {
		super(context);
		this.userId = userId;
		this.listener = listener;
		this.isFriend = isFriend;
	}
	
	@Override
	public Void call() throws Exception {

		GeneralApi http = new GeneralApi(context);
		Map<String, String> result = http.blockUser(userId);
		if(!result.get("result_code").equals(RequestResult.SUCCESS)){
			throw new BaseException(result.get("message"));
		}
		return null;
	}
	
	protected void onSuccess(Void result) throws Exception{
		super.onSuccess(result);	
		// Article flags are raised before the listener runs, while the list flags are raised after
		// it.
		UpdateFlags.setArticleUpdateFlags();
		listener.onSuccess(null);	
		UpdateFlags.existingFriendsList =true;
		UpdateFlags.interestUserList =true;
		UpdateFlags.chatList =true;
		if(isFriend){
			PreferencesManager preference = new PreferencesManager(context);
			// The count is stored as a string, so it is parsed here; a non-numeric stored value
			// would make parseInt throw inside onSuccess.
			int prevNum = Integer.parseInt(preference.getMyFriendsNum());
			// The count stops at zero, so the stored value never goes negative. For example, "3"
			// becomes "2", while "0" is written back as "0".
			if(prevNum > 0){
				prevNum --;
			}
			preference.setMyFriendsNum(String.valueOf(prevNum));
		}
	}

	@Override
	protected void onException(Exception e) throws RuntimeException {
		super.onException(e);
		String message = null;
		if(e instanceof BaseException){
			message =e.getMessage();
		}	else{
			message = context.getString(R.string.temp_connection_err);
		}
		mDialog = DialogView.oneButtonDialogShow(context, message, context.getString(R.string.confirm), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogView.closeDialog(mDialog);
                }
            });
        mDialog.show();
	}
	
}
