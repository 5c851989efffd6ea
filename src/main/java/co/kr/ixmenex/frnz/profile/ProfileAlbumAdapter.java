/*
 * Pages through a list of photo URLs, inflating one image page per position and handing each URL
 * to the shared ImageLoader with the display options held by the application object. Tapping any
 * image toggles a title view with a half-second fade. The shownTitle flag is shared by every page,
 * so taps alternate between hiding and showing no matter which page was tapped.
 */
package co.kr.ixmenex.frnz.profile;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import co.kr.ixmenex.frnz.R;
import co.kr.ixmenex.frnz.custom.ActionTitle;
import co.kr.ixmenex.frnz.main.BaseApplication;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class ProfileAlbumAdapter extends PagerAdapter{
    
    Context mContext;
    LayoutInflater mInflater;
    
    ArrayList <String> photoUrl;
    ActionTitle title;
    
    /**
     * Starts true, so the first tap fades the title out.
     */
    boolean shownTitle = true;
    
    public ProfileAlbumAdapter(Context ctx,ArrayList<String> photoUrl,ActionTitle title) {
        mContext = ctx;
        mInflater = (LayoutInflater)ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.photoUrl= photoUrl;
        this.title = title;
    }
    
    @Override
    public int getCount() {
        return photoUrl.size();
    }
    
    @Override
    public boolean isViewFromObject(View v, Object obj) {
        // Pages are keyed by their inflated View, because instantiateItem returns the same view it
        // added to the container.
        return v == obj;
    }
    
    @Override public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and added to the container by hand below; destroyItem removes
        // that same view when the pager drops the page.
        View v = mInflater.inflate(R.layout.profile_album_pager_image, null);
        ImageView picture = (ImageView)v.findViewById(R.id.profile_album_image);
        picture.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                changeTitle();
            }
        });
        // The URL at this position picks the image, so page order follows photoUrl order and
        // getCount equals its size.
        ImageLoader.getInstance().displayImage((String)photoUrl.get(position),
                ((ImageView)v.findViewById(R.id.profile_album_image)),
                ((BaseApplication)mContext.getApplicationContext()).gLargeListOption);
        container.addView(v);
        return v;
    }
    
    @Override public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
    
    private void changeTitle(){
        // Each call flips shownTitle: fade-out animates alpha 1 to 0 and leaves the title
        // INVISIBLE, fade-in animates 0 to 1 and leaves it VISIBLE, both over 500 ms.
        if(shownTitle){
            shownTitle = false;
            AlphaAnimation anim = new AlphaAnimation(1.f, 0.f);
            anim.setDuration(500);
            title.setVisibility(View.INVISIBLE);
            title.startAnimation(anim);
        }else{
            shownTitle = true;
            AlphaAnimation anim = new AlphaAnimation(0.f, 1.f);
            anim.setDuration(500);
            title.startAnimation(anim);
            title.setVisibility(View.VISIBLE);
        }

    }
}
