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
	public void onDestroyView() {
		// Recycles only this fragment's own views.
		if (getView() != null) {
			RecycleUtils.recursiveRecycle(getView());
		}
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		System.gc();
    }
}
