/*
 * Fragment whose view is just the inflated top ad background layout, kept in rootView, with no
 * listeners or data binding of its own.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.LayoutRes;

public class TopAdBackgroundFragment extends BaseStockFragment {

    private final boolean initFlag = false;

	private View rootView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(LayoutRes.topad_background_layout, container, false);
		return rootView;
	}

}
