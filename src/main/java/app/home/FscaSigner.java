package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import com.drateto.function.ViewIds;

import app.navigation.FunctionNavigator;

/**
 * One tab of the easy-mode main tabs (MainTabFragment): it shows the page named by its
 * "tabFunction" argument (HomePage, SelfChoose, EasyPrice, EasyInformation, AboutMe) in its own
 * container, through the same event routing as the menu.
 */
public class FscaSigner extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A fixed id, so pages restored by the child fragment manager find their container again.
        FrameLayout layout = new FrameLayout(inflater.getContext());
        layout.setId(ViewIds.content_frame);
        return layout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The child page survives a recreation in the child fragment manager, so it is only
        // added on a fresh start.
        if (savedInstanceState != null || getArguments() == null) {
            return;
        }
        Bundle event = new Bundle();
        event.putString("FunctionType", "EventManager");
        event.putString("FunctionEvent", getArguments().getString("tabFunction"));
        event.putBundle("Config", new Bundle());
        FunctionNavigator.navigate(requireActivity(), getChildFragmentManager(), ViewIds.content_frame, event, null, 0);
    }
}
