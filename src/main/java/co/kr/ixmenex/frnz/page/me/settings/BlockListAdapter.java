/*
 * Renders each blocked UserProfile as a row with a picture, name, status message and an unblock
 * button. It holds the caller's list by reference, so the count and rows follow whatever the owner
 * puts in it once notifyDataSetChanged is called. Tapping unblock opens a confirm/cancel dialog.
 * Confirm calls the listener's updateList with the row position and leaves the unblocking itself
 * to the owner.
 */
package co.kr.ixmenex.frnz.page.me.settings;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.custom.dialog.DialogView;
import co.kr.ixmenex.frnz.data.UserProfile;
import co.kr.ixmenex.frnz.main.ChangeListAdapterListener;
import co.kr.ixmenex.frnz.manager.FileManager;

import java.util.ArrayList;

public class BlockListAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater inflater;
    ArrayList<UserProfile> list;
    Dialog mDialog;
    ChangeListAdapterListener listener;

    public BlockListAdapter(Context context, ArrayList<UserProfile> list, ChangeListAdapterListener listener) {
        mContext = context;
        this.list = list;
        inflater = LayoutInflater.from(mContext);
        this.listener = listener;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // The row id is just the position, so ids do not follow a user when the list is reloaded.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;

        if (v == null) {
            v = inflater.inflate(R.layout.block_list_item, null);
        }

        // The holder is looked up under the key R.id.id_holder, so a recycled row reuses its four
        // child views instead of searching for them again.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);

        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }

        UserProfile item = list.get(position);

        // With a URL, CircleBitmap loads the picture into the row's ImageView. Without one, the
        // placeholder is set explicitly, which also replaces a picture left over from a recycled
        // row.
        if (item.getUserPictureUrl() != null) {
            CircleBitmap cm = new CircleBitmap();
            cm.getAndSetImageView(mContext, item.getUserPictureUrl(), holder.image, false, FileManager.POS_TEMP);
        } else {
            holder.image.setImageResource(R.drawable.feed_body_thumb_non);
        }

        holder.nickname.setText(item.getUserName());

        if (item.getProfileMessage() != null) {
            holder.status.setText(item.getProfileMessage());
        }

        // Copied to a final local so the anonymous click listener below can capture this row's
        // position.
        final int po = position;

        holder.unblockBtn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                // One mDialog field is shared by all rows, so any dialog still referenced is
                // closed before a new confirmation replaces it.
                DialogView.closeDialog(mDialog);
                mDialog = DialogView.twoLineTwoButtonDialog(mContext, mContext.getString(R.string.unblock_user_question), "",
                        mContext.getString(R.string.confirm), mContext.getString(R.string.cancel), new OnClickListener() {
                            public void onClick(View v) {
                                DialogView.closeDialog(mDialog);
                                // The dialog is closed first, then the owner gets the row index.
                                // In BlockListActivity this starts ReleaseUserTask.
                                listener.updateList(po);
                            }
                        }, new OnClickListener() {
                            public void onClick(View v) {
                                DialogView.closeDialog(mDialog);
                            }
                        });
                mDialog.show();
            }
        });

        return v;
    };

    /**
     * Caches one row's picture, name, status and unblock views, created once per inflated row.
     */
    private class ViewHolder {
        ImageView image;
        TextView nickname;
        TextView status;
        ImageView unblockBtn;

        public ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.block_profile_pic);
            nickname = (TextView) v.findViewById(R.id.block_profile_nickname);
            status = (TextView) v.findViewById(R.id.block_profile_status);
            unblockBtn = (ImageView) v.findViewById(R.id.unblock_img);

            v.setTag(this);
        }
    }
}
