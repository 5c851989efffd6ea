/*
 * Binds FriendProfile entries to rows that show a profile picture, a nickname, an optional status
 * message and a select image. The adapter reads the caller's list directly and keeps one selected
 * id, set through setSelectedFriendToChat. getView compares each entry's parsed id with that id to
 * choose the on or off image. Row views are reused, with their ViewHolder stored under the
 * R.id.id_holder tag key.
 */
package co.kr.ixmenex.frnz.page.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.CircleBitmap;
import co.kr.ixmenex.frnz.data.FriendProfile;
import co.kr.ixmenex.frnz.manager.FileManager;

import java.util.ArrayList;

public class NewChatArrayAdapter extends ArrayAdapter<FriendProfile> {

    private ArrayList<FriendProfile> items;
    /**
     * Stays -1 until setSelectedFriendToChat is called. It is compared with
     * Integer.parseInt(entry.id) for each row.
     */
    int selected = -1;
    Context mContext;

    public NewChatArrayAdapter(Context context, int textViewResourceId, ArrayList<FriendProfile> args) {
        super(context, textViewResourceId, args);
        mContext = context;
        this.items = args;
    }

    public void setSelectedFriendToChat(int select) {
        selected = select;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FriendProfile getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are list positions, not friend ids.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        if (v == null) {
            LayoutInflater vi = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = vi.inflate(R.layout.new_chat_item, null);
        }
        // The holder is looked up by a keyed tag, so a reused view that has no holder yet gets one
        // created and stored.
        ViewHolder holder = (ViewHolder) v.getTag(R.id.id_holder);
        FriendProfile entry = getItem(position);
        if (holder == null) {
            holder = new ViewHolder(v);
            v.setTag(R.id.id_holder, holder);
        }
        // Every bound property is set in both branches, because a reused row still carries the
        // previous entry's image and select state.
        if (entry.profileUrl != null) {
            new CircleBitmap().getAndSetImageView(mContext, entry.profileUrl, holder.image, false, FileManager.POS_PERM);
        } else {
            holder.image.setImageResource(R.drawable.feed_body_thumb_non);
        }
        holder.title.setText(entry.nickName);
        // A recycled row whose status was hidden is made visible again when a later item has a
        // message.
        if (entry.profileMsg == null) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
            holder.status.setText(entry.profileMsg);
        }
        // Integer.parseInt throws if the entry's id is not numeric. Only entries whose id equals
        // selected show the on image.
        if (Integer.parseInt(entry.id) == selected) {
            holder.selectBtn.setImageResource(R.drawable.chat_list_newchat_btn_select_on);
        } else {
            holder.selectBtn.setImageResource(R.drawable.chat_list_newchat_btn_select_off);
        }
        return v;
    }

    public class ViewHolder {
        ImageView image;
        TextView title;
        TextView status;
        ImageView selectBtn;

        public ViewHolder(View v) {
            image = (ImageView) v.findViewById(R.id.newchat_profile_pic);
            title = (TextView) v.findViewById(R.id.newchat_profile_nickname);
            status = (TextView) v.findViewById(R.id.newchat_profile_status);
            selectBtn = (ImageView) v.findViewById(R.id.new_chat_select_img);
            v.setTag(this);

        }

    }
}
