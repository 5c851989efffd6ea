/*
 * Declares an activity type extending BaseActivity that adds no members.
 */
package co.kr.ixmenex.frnz.page.friend;

import co.kr.ixmenex.frnz.main.BaseActivity;

public class AddFriendActivity extends BaseActivity {
}
