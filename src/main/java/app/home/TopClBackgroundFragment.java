/*
 * Fragment that only inflates the topcl background layout, keeps it in rootView and returns it; it
 * adds no listeners and binds no data.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;

public class TopClBackgroundFragment extends BaseStockFragment {

    private final boolean initFlag = false;

	private View rootView;
	private static String tag = TopAdBackgroundFragment.class.getSimpleName();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.topcl_background_layout, container, false);
		return rootView;
	}
	
}
