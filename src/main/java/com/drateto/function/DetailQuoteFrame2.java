/*
 * Builds a two-pane quote screen that hosts a RealTimeDiagramFragment and a DetailQuoteFrame as
 * child fragments and forwards loading, pair and item calls to both of them. onCreateView must run
 * first: it inflates the panes, sets their weights by CommonInfo.uiType, restores the volume and
 * classical flags and, in some composite modes, subscribes to window change and touch events.
 * onActivityCreated then builds one argument bundle, adds or finds both children and sets the
 * upper pane's visibility. Window events arrive in onObserved and are posted to a Handler, which
 * shows or hides the upper pane or the whole root view. Double taps and activity results go to the
 * parent fragment or the global notifier depending on uiType, and in landscape the lower pane is
 * hidden.
 */
package com.drateto.function;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.StockAppUtils;
import app.navigation.BehaviorUtility;
import app.net.Record;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

/**
 * Hosts two child views in one frame: a RealTimeDiagramFragment and a DetailQuoteFrame.
 * Loading, pair and item updates are forwarded to whichever of them exists, and window events come
 * in through the StockObserver interface.
 */
public class DetailQuoteFrame2 extends BaseStockFragment implements StockObserver {
    /**
     * Passed to AppConfigHelper.waitForLayout when layout debugging is on.
     */
    private final String tag = "DetailQuoteFrame";

    private View rootView;
    private View upperPane;
    private View lowerPane;

    private Fragment upperFragment;
    private Fragment lowerFragment;
    /**
     * Window mode last seen, where 2 hides the upper pane; it comes from getSavedMode() in
     * onCreateView and in the handler, and from AFTER_STATUS in onObserved.
     */
    private int windowStatus;

    /**
     * Counts results with request code 1 in uiType 3; only the second and later ones are relayed
     * to the parent.
     */
    private int requestCount;

    private final int zeroCode = 0;
    private final int oneCode = 1;

    /**
     * Both flags are written in onSaveInstanceState and read back in onCreateView, and
     * drawClassical is also passed to the children as isDrawClassical.
     */
    private boolean drawClassical = false;
    private boolean volumeTypeOut = false;

    /**
     * In uiType 0, for a composite that is not a new stock detail, every resume tells the parent
     * with request code 105.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (CommonInfo.uiType == 0 && isComposite && !isNewStockDetail)
        {
            getParentFragment().onActivityResult(105, 0, null);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // These keys are the ones onCreateView reads when savedInstanceState is not null, so the
        // flags survive recreation.
        savedInstanceState.putBoolean("VolumeTypeOut", volumeTypeOut);
        savedInstanceState.putBoolean("isDrawClassical", drawClassical);
    }

    /**
     * Each child is null-checked because the children only exist after onActivityCreated.
     */
    @Override
    public void showLoading() {
        if (lowerFragment != null)
            ((MainView) lowerFragment).showLoading();

        if (upperFragment != null)
            ((MainView) upperFragment).showLoading();
    }

    @Override
    public void hideLoading() {
        if (lowerFragment != null)
            ((MainView) lowerFragment).hideLoading();

        if (upperFragment != null)
            ((MainView) upperFragment).hideLoading();
    }

    @Override
    public void onObserved(EnumSet.ObserverType type, Bundle message, Bundle data) {
        if (type == EnumSet.ObserverType.WINDOW_CHANGE) {
            Message msg = new Message();
            msg.what = 0;
            msg.arg1 = message.getInt("BEFORE_STATUS");
            msg.arg2 = message.getInt("AFTER_STATUS");
            // Stored at once, but the handler overwrites it with getSavedMode() when it processes
            // the message.
            windowStatus = msg.arg2;
            handler.sendMessage(msg);
        } else if (type == EnumSet.ObserverType.WINDOW_TOUCH) {
            Message msg = new Message();
            msg.what = 1;
            // The touch bundle goes through unchanged so the handler can read its "TOUCH " entry.
            msg.setData(data);
            handler.sendMessage(msg);
        }
    }

    @Override
    public void showPair(STKItem symbol, STKItem name) {
        if (lowerFragment != null)
            ((MainView) lowerFragment).showPair(symbol, name);

        if (upperFragment != null)
            ((MainView) upperFragment).showPair(symbol, name);
    }

    @Override
    public void showItem(STKItem obj) {
        if (lowerFragment != null)
            ((MainView) lowerFragment).showItem(obj);

        if (upperFragment != null)
            ((MainView) upperFragment).showItem(obj);
    }

    @Override
    protected void onDataReceived(Record response) {
        if (!(response.count == zeroCode)) {
            functionHost.dismissProgress();
        } else {
            if (CommonInfo.uiType != 0) {
                showLoading();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Needs upperPane from onCreateView, which is used at the end of this method.
        super.onActivityCreated(savedInstanceState);

        if (CommonInfo.uiType == 0) {
            setFunctionEnabled(true);
        } else {
            setFunctionEnabled(false);
        }

        // The same bundle is given to both children, so they are configured alike.
        Bundle args = new Bundle();

        // uiType 3 copies Simple, Medium and, if present, Area from configBundle; every other type
        // passes frame data instead and sets VolumeTypeOut true only for uiType 0.
        if (CommonInfo.uiType == 3) {
            args.putBoolean("Composite", true);
            args.putBoolean("VolumeTypeOut", false);
            args.putBoolean("CompositeChild", true);
            args.putBoolean("Simple", configBundle.getBoolean("Simple"));
            args.putBoolean("Medium", configBundle.getBoolean("Medium"));

            if (configBundle.containsKey("Area"))
                args.putInt("Area", configBundle.getInt("Area"));
        } else {
            if (CommonInfo.uiType == 0) {
                args.putBoolean("VolumeTypeOut", true);
            } else {
                args.putBoolean("VolumeTypeOut", false);
            }

            args.putBoolean("Composite", true);
            args.putBoolean("CompositeChild", true);
            args.putBoolean("isStockMainCome", configBundle.getBoolean("isStockMainCome"));
            args.putBoolean("IsFirst", true);
            args.putBoolean("isDrawClassical", drawClassical);
            args.putString("FRAME", configBundle.getString("FRAME"));
        }

        args.putInt("CompositeKey", this.compositeKey);


        // Children are looked up by their class name as tag, so a recreated fragment finds its
        // existing child instead of adding a second one.
        upperFragment = getChildFragmentManager().findFragmentByTag(RealTimeDiagramFragment.class.getName());

        if (upperFragment == null) {
            upperFragment = new RealTimeDiagramFragment();
            upperFragment.setArguments(args);
            // In uiType 3 the containers are swapped: the diagram goes into the lower container
            // and the DetailQuoteFrame into the upper one.
            getChildFragmentManager().beginTransaction().add(CommonInfo.uiType ==
                    3 ? ViewIds.detail_quote_down : ViewIds.detail_quote_up, upperFragment, upperFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            instantiate(activity, upperFragment.getClass().getName(), args);
        }

        lowerFragment = getChildFragmentManager().findFragmentByTag(DetailQuoteFrame.class.getName());

        if (lowerFragment == null) {
            lowerFragment = new DetailQuoteFrame();
            lowerFragment.setArguments(args);
            getChildFragmentManager().beginTransaction().add(CommonInfo.uiType ==
                    3 ? ViewIds.detail_quote_up : ViewIds.detail_quote_down, lowerFragment, lowerFragment.getClass().getName()).commitAllowingStateLoss();
        } else {
            instantiate(activity, lowerFragment.getClass().getName(), args);
        }

        if (isTradingModeOn()) {
            upperPane.setVisibility(View.VISIBLE);
        } else {
            // Window status 2 hides the upper pane unless isTradingModeOn() forces it to stay visible.
            // The handler applies the same rule when the status changes.
            upperPane.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
        }
    }


    /**
     * onDown returns true so the touch listener consumes ACTION_DOWN and keeps receiving the rest
     * of the gesture; without that the second tap would never reach the detector.
     */
    private class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // uiType 3 asks the parent with request code 101; other types broadcast
            // NOTIFICATION_WINDOW_CHANGE with this frame's FRAME name, and without a name the tap
            // is consumed with no effect.
            if (CommonInfo.uiType == 3) {
                getParentFragment().onActivityResult(101, 0, null);
            } else {
                String virtualFrame = configBundle.getString("FRAME");
                if (virtualFrame == null) return true;

                Bundle data = new Bundle();
                data.putString("FRAME", virtualFrame);

                SettingsStore.notifier.notifyObservers(EnumSet.ObserverType.NOTIFICATION_WINDOW_CHANGE, data, null);
            }

            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent arg) {
        // In uiType 3, code 100 is relayed with the Area as result code, 101 is relayed as is,
        // code 1 is counted and other codes are passed on unchanged.
        super.onActivityResult(requestCode, resultCode, arg);

        if (CommonInfo.uiType == 3) {
            if (requestCode == 100) {
                getParentFragment().onActivityResult(100, configBundle.getInt("Area"), null);
            } else if (requestCode == 101) {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1) {
                // Example: the first code-1 result makes the count 1 and nothing is sent; the
                // second makes it 2 and, if composite and Medium, the parent gets code 1 with
                // FunctionCode; every later one is sent too.
                requestCount++;

                if (requestCount >= 2 && isComposite) {
                    if (CommonInfo.uiType == 3) {
                        if (configBundle.getBoolean("Medium")) {
                            Intent intent = new Intent();
                            intent.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                            getParentFragment().onActivityResult(1, 0, intent);
                        }
                    }
                }
            } else {
                getParentFragment().onActivityResult(requestCode, resultCode, arg);
            }
        }

        // Runs for every uiType, logging an event for the two BehaviorUtility request codes.
        if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode == BehaviorUtility.REQUEST_CODE_C) {
            BehaviorUtility.getInstance().addEventWithIndex(activity, "DetailQuoteFrame", requestCode);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        shouldRegister = true;
        super.onCreateView(inflater, container, savedInstanceState);

        // Because && binds tighter than ||, this subscribes when composite and either uiType 1
        // with window events enabled or uiType 2; onDestroyView unsubscribes on isComposite alone.
        if (isComposite && (CommonInfo.uiType == 1 && CommonInfo.windowEventEnabled || CommonInfo.uiType == 2)) {
            windowStatus = this.getSavedMode();

            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.addObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }

        // First creation takes the flags from configBundle; recreation takes them from the saved
        // state.
        if (savedInstanceState == null) {
            volumeTypeOut = configBundle.getBoolean("VolumeTypeOut");
            drawClassical = configBundle.getBoolean("isDrawClassical");
        } else {
            volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            drawClassical = savedInstanceState.getBoolean("isDrawClassical");
        }

        layoutProperties = AppConfigHelper.getMessages(activity);

        rootView = inflater.inflate(LayoutRes.fragment_detail_quote_frame, container, false);

        if (AppConfigHelper.isLayoutDebugEnabled(activity)) {
            AppConfigHelper.waitForLayout(tag, rootView);
        }

        if (CommonInfo.uiType == 3) {
            rootView.setBackgroundColor(Color.TRANSPARENT);
        } else {
            rootView.setBackgroundColor(Color.BLACK);
        }

        upperPane = rootView.findViewById(ViewIds.detail_quote_up);
        lowerPane = rootView.findViewById(ViewIds.detail_quote_down);

        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) upperPane.getLayoutParams();

        // Weights split the space between the panes: uiType 3 gives upper 2 and lower 3 (40% and
        // 60%), uiType 1 and 2 give 3 and 2, and uiType 0 gives 5 and 2, about 71% to the upper
        // pane.
        if (CommonInfo.uiType != 0) {
            layoutParams.weight = CommonInfo.uiType == 3 ? 2 : 3;
            upperPane.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) lowerPane.getLayoutParams();
            layoutParams.weight = CommonInfo.uiType == 3 ? 3 : 2;
            lowerPane.setLayoutParams(layoutParams);
        } else if (CommonInfo.uiType == 0) {
            layoutParams.weight = 5;
            upperPane.setLayoutParams(layoutParams);

            layoutParams = (LinearLayout.LayoutParams) lowerPane.getLayoutParams();
            layoutParams.weight = 2;
            lowerPane.setLayoutParams(layoutParams);
        }


        upperPane = rootView.findViewById(ViewIds.detail_quote_up);
        lowerPane = rootView.findViewById(ViewIds.detail_quote_down);

        final GestureDetector detector = new GestureDetector(activity, new DoubleTapListener());
        // The listener returns the detector's result, so touches are consumed only when the
        // detector handles them.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return detector.onTouchEvent(event);
            }
        });

        // An activity already locked to landscape gets the same hiding that onConfigurationChanged
        // applies on rotation.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            lowerPane.setVisibility(View.GONE);
            getActionBar().hide();
            setFunctionEnabled(false);
        }

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        if (isComposite) {
            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.removeObserver(this, EnumSet.ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Only uiType 0 reacts; other orientation values leave panes and action bar as they are.
        if (CommonInfo.uiType == 0) {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                this.lowerPane.setVisibility(View.GONE);
                getActionBar().hide();
                setFunctionEnabled(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                this.lowerPane.setVisibility(View.VISIBLE);
                getActionBar().show();
                setFunctionEnabled(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // In landscape, back switches to portrait and consumes the key instead of leaving the
        // screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    // what 0: window status changed, what 1: touch on the window
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // Re-reads the saved mode, and visibility changes only when the before and
                    // after statuses differ.
                    windowStatus = getSavedMode();

                    if (msg.arg1 != msg.arg2) {
                        upperPane.setVisibility(windowStatus == 2 ? View.GONE : View.VISIBLE);
                    }

                    return true;
                }

                case 1: {
                    // Skipped when the PAGE value equals the frame size; otherwise a TOUCH_DOWN
                    // value hides the whole root view and any other value shows it again.
                    if (!(configBundle.getInt("PAGE ") == StockAppUtils.getFrameSize(configBundle))) {
                        if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN ")) {
                            rootView.setVisibility(View.GONE);
                        } else {
                            rootView.setVisibility(View.VISIBLE);
                        }
                    }

                    return true;
                }

                default:
                    return false;
            }
        }
    });

    @Override
    public void setUserVisibleHint(boolean menuVisible) {
        super.setUserVisibleHint(menuVisible);

        // Only hiding is passed down to the diagram child; becoming visible is not forwarded.
        if (!menuVisible && upperFragment != null)
            upperFragment.setUserVisibleHint(false);
    }

}
