package co.kr.ixmenex.frnz.main;

import android.support.v4.app.Fragment;

import co.kr.ixmenex.frnz.util.RecycleUtils;

/**
 * 
 * 지속적으로 쓰는 클래스들은 각각의 클래스에 남겨두지만
 * 잠시 사용하는 놈들은 이곳에서 처리한다.
 *
 */
public abstract class BaseFragment extends Fragment {
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the host activity's whole decor view, not just this fragment's views, and fails
		// if the fragment is already detached.
		RecycleUtils.recursiveRecycle(getActivity().getWindow().getDecorView());
		System.gc();
    }
}
