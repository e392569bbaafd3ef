/*
 * Hosts two child quote views, an OddLotRtDiagram and a SimpleQuoteFragment, in an upper and a
 * lower panel; the simple view goes on top only when CommonInfo.stockIndex is 3. Quote items,
 * pairs and loading state arrive through the MainView calls and are passed on to whichever
 * children exist. Window-change and window-touch notices from SettingsStore.notifier are posted to
 * a Handler, which refreshes windowStatus or hides and shows the whole frame. Activity results are
 * relayed to the parent fragment by request code. A double tap either reports code 101 to the
 * parent or broadcasts a window change, and a landscape request hides the lower panel and the
 * action bar.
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

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet.ObserverType;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;

import app.net.Record;
import app.events.SettingsStore;
import app.events.StockObserver;
import app.navigation.BehaviorUtility;
import app.navigation.StockAppUtils;

/**
 * 顯示詳細報價的畫面
 */
public class DetailQuoteFrame extends BaseStockFragment implements
        StockObserver
{
    /**
     * Tag used when registering events with BehaviorUtility, so it must stay stable across releases
     * of this screen.
     */
    private final String frameName = "DetailQuoteFrame";

    /**
     * Last known window mode. It is set to AFTER_STATUS when a change notice arrives, then
     * replaced by getSavedMode() when the handler runs.
     */
    private int windowStatus;

    /**
     * Found by its class-name tag or created in onActivityCreated. It is null before that, which
     * is why every forwarding method checks it.
     */
    private Fragment simpleFragment;

    /**
     * Same lifecycle as simpleFragment, but it alone also receives visibility hints.
     */
    private Fragment compositeFragment;

    private View mainView, upperPanel, lowerPanel;

    /**
     * Counts request-code-1 results seen while stockIndex is 3. Nothing here resets it.
     */
    private int clickCount;

    private final int modeFirst = 0;

    private final int modeSecond = 1;

    /**
     * Taken from configBundle on a fresh start or from saved state. It is passed to the children
     * only when stockIndex is not 3.
     */
    private boolean drawClassical = false;

    /**
     * Saved and restored with the instance state. The children's own VolumeTypeOut argument comes
     * from stockIndex, not from this field.
     */
    private boolean volumeTypeOut = false;

    /** 處理視窗切換與觸控通知 */
    private Handler handler = new Handler(new Handler.Callback()
    {
        // Runs on the looper of the thread that built this fragment, since the Handler is created
        // without an explicit Looper. Code 0 is a window change and code 1 is a touch notice.
        @Override
        public boolean handleMessage(Message msg)
        {
            int what = msg.what;
            if (what == 0)
            {
                // Ignores the arg1 and arg2 that onObserved packed and reloads the saved mode
                // instead.
                windowStatus = getSavedMode();
                return true;
            } else if (what == 1)
            {
                // The keys PAGE, TOUCH and the value TOUCH_DOWN carry a trailing space and must
                // match the sender exactly. Nothing changes when PAGE equals the frame size. A
                // missing TOUCH entry makes getString return null, so the equals call throws.
                if (configBundle.getInt("PAGE ") != StockAppUtils.getFrameSize(configBundle))
                {
                    // A touch-down hides the whole frame; any other touch value shows it again.
                    if (msg.getData().getString("TOUCH ").equals("TOUCH_DOWN "))
                        mainView.setVisibility(View.GONE);
                    else
                        mainView.setVisibility(View.VISIBLE);
                }
                return true;
            }
            // Other message codes are left to the default handling.
            return false;
        }
    });

    @Override
    public void onResume()
    {
        super.onResume();

        //通知前端有此頁面.
        getParentFragment().onActivityResult(105, 0, null);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        // Both flags are read back in onCreateView when the fragment is recreated.
        super.onSaveInstanceState(outState);

        outState.putBoolean("VolumeTypeOut", volumeTypeOut);
        outState.putBoolean("isDrawClassical", drawClassical);
    }

    @Override
    public void showLoading()
    {
        if (simpleFragment != null)
            ((MainView) simpleFragment).showLoading();

        if (compositeFragment != null)
            ((MainView) compositeFragment).showLoading();
    }

    @Override
    public void hideLoading()
    {
        if (simpleFragment != null)
            ((MainView) simpleFragment).hideLoading();

        if (compositeFragment != null)
            ((MainView) compositeFragment).hideLoading();
    }

    @Override
    public void onObserved(ObserverType type, Bundle change,
            Bundle notifycationData)
    {
        if (type == ObserverType.WINDOW_CHANGE)
        {
            // windowStatus takes the new status at once, before the handler later overwrites it
            // with the saved mode.
            Message d = new Message();
            d.what = 0;
            d.arg1 = change.getInt("BEFORE_STATUS");
            d.arg2 = change.getInt("AFTER_STATUS");
            windowStatus = d.arg2;
            handler.sendMessage(d);
        } else if (type == ObserverType.WINDOW_TOUCH)
        {
            // The notice's data bundle becomes the message data, where the handler looks up the
            // TOUCH entry.
            Message d = new Message();
            d.what = 1;
            d.setData(notifycationData);
            handler.sendMessage(d);
        }
    }

    @Override
    public void showPair(STKItem first, STKItem second)
    {
        if (simpleFragment != null)
            ((MainView) simpleFragment).showPair(first, second);

        if (compositeFragment != null)
            ((MainView) compositeFragment).showPair(first, second);
    }

    @Override
    public void showItem(STKItem item)
    {
        if (simpleFragment != null)
            ((MainView) simpleFragment).showItem(item);

        if (compositeFragment != null)
            ((MainView) compositeFragment).showItem(item);
    }

    @Override
    protected void onDataReceived(Record response)
    {
        // An empty response shows the loading state unless stockIndex is 0. Any other count sends
        // the host back, so a response of 3 records leaves the screen.
        if (response.count == 0)
        {
            if(CommonInfo.stockIndex != 0)
                showLoading();
        } else
        {
            functionHost.goBack();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        // Functions stay enabled only for stockIndex 0.
        if (CommonInfo.stockIndex == 0)
        {
            setFunctionEnabled(true);
        } else
            setFunctionEnabled(false);

        //建立簡單報價與細項報價的參數
        Bundle showItemMessage = new Bundle();

        if (CommonInfo.stockIndex == 3)
        {
            showItemMessage.putBoolean("Composite", true);
            showItemMessage.putBoolean("VolumeTypeOut", false);
            showItemMessage.putBoolean("CompositeChild", true);

            showItemMessage.putBoolean("Simple", configBundle.getBoolean("Simple"));
            showItemMessage.putBoolean("Medium", configBundle.getBoolean("Medium"));
            // Area is copied only when present, because Bundle.getInt would otherwise supply 0.
            if (configBundle.containsKey("Area"))
            {
                showItemMessage.putInt("Area", configBundle.getInt("Area"));
            }
        } else
        {
            // Outside stockIndex 3, VolumeTypeOut is true only for stockIndex 0.
            if (CommonInfo.stockIndex == 0)
            {
                showItemMessage.putBoolean("VolumeTypeOut", true);
            }else{
                showItemMessage.putBoolean("VolumeTypeOut", false);
            }

            showItemMessage.putBoolean("Composite", true);
            showItemMessage.putBoolean("CompositeChild", true);
            showItemMessage.putBoolean("IsOddLotView", true);
            showItemMessage.putBoolean("isStockMainCome", configBundle.getBoolean("isStockMainCome"));
            showItemMessage.putBoolean("IsFirst", true);
            showItemMessage.putBoolean("isDrawClassical", drawClassical);
            showItemMessage.putString("FRAME", configBundle.getString("FRAME"));
        }
        // Every child gets the same CompositeKey, whichever branch ran.
        showItemMessage.putInt("CompositeKey", compositeKey);

        // 建立子畫面至框架上.
        compositeFragment = getChildFragmentManager()
                .findFragmentByTag(OddLotRtDiagram.class.getName());
        // The lookup uses the class name, the same tag given when adding. A child restored by the
        // child FragmentManager is therefore reused rather than added twice.
        if (compositeFragment == null)
        {
            compositeFragment = new OddLotRtDiagram();
            compositeFragment.setArguments(showItemMessage);
            // commitAllowingStateLoss lets the add go through even after state has been saved; in
            // that case the add is not kept in the saved state.
            androidx.fragment.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
            // stockIndex 3 puts the diagram in the lower panel and the simple quote above it;
            // every other index swaps them.
            t.add(CommonInfo.stockIndex == 3 ?
                            ViewIds.detail_quote_down : ViewIds.detail_quote_up,
                    compositeFragment, compositeFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else
        {
            Fragment.instantiate(activity,
                    compositeFragment.getClass().getName(),
                    showItemMessage);
        }

        // 建立子畫面至框架上.
        simpleFragment = getChildFragmentManager().findFragmentByTag(SimpleQuoteFragment.class.getName());
        if (simpleFragment == null)
        {
            simpleFragment = new SimpleQuoteFragment();
            simpleFragment.setArguments(showItemMessage);
            androidx.fragment.app.FragmentTransaction t = getChildFragmentManager().beginTransaction();
            t.add(CommonInfo.stockIndex == 3 ?
                            ViewIds.detail_quote_up : ViewIds.detail_quote_down,
                    simpleFragment, simpleFragment.getClass().getName())
                    .commitAllowingStateLoss();
        } else
        {
            Fragment.instantiate(activity,
                    simpleFragment.getClass().getName(), showItemMessage);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // For stockIndex 3: 100 is relayed with Area as its result code, 101 with 0, and 1 only
        // through the click gate. Every other code except 200 is relayed unchanged.
        if (CommonInfo.stockIndex == 3)
        {
            if (requestCode == 100)
            {
                getParentFragment()
                        .onActivityResult(100, configBundle.getInt("Area"),
                        null);
            } else if (requestCode == 101)
            {
                getParentFragment().onActivityResult(101, 0, null);
            } else if (requestCode == 1)
            {
                // The pre-increment counts each code-1 result even when the later conditions fail.
                // The first gives 1 and is dropped; the second gives 2 and is relayed if the frame
                // is composite and Medium is set. With no reset, every later one qualifies too.
                if (++clickCount >= 2 && isComposite && CommonInfo.stockIndex == 3 &&
                        configBundle.getBoolean("Medium"))
                {
                    Intent sendData = new Intent();
                    sendData.putExtra("FunctionCode", configBundle.getString("FunctionCode"));
                    getParentFragment().onActivityResult(1, 0, sendData);
                }
            } else if (requestCode != 200)
            {
                getParentFragment()
                        .onActivityResult(requestCode, resultCode, data);
            }
        }

        // 200 is relayed for any stockIndex, and only here, since the branch above excludes it. A
        // failure in the parent is caught and printed.
        if (requestCode == 200)
        {
            try
            {
                getParentFragment()
                        .onActivityResult(requestCode, resultCode, data);
            } catch (Exception e)
            {
                e.printStackTrace();
            }
        }

        // These two codes are recorded under frameName, with the request code as the index.
        if (requestCode == BehaviorUtility.REQUEST_CODE_B || requestCode ==
                BehaviorUtility.REQUEST_CODE_C)
        {
            BehaviorUtility.getInstance().addEventWithIndex(activity,
                                                          frameName,
                                                          requestCode);
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Set before the base onCreateView so that call sees it.
        shouldRegister = true;
        super.onCreateView(inflater,
                container, savedInstanceState);

        // Notices are registered only for a composite frame with stockIndex 1 and the cache on, or
        // with stockIndex 2. onDestroyView unregisters whenever isComposite is set.
        if (isComposite && ((CommonInfo.stockIndex == 1 &&
                CommonInfo.useCache) || CommonInfo.stockIndex == 2))
        {
            windowStatus = getSavedMode();
            SettingsStore.notifier.register(this,
                    ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.register(this,
                    ObserverType.WINDOW_TOUCH);
        }

        // A fresh start takes both flags from configBundle; a recreation takes them from the state
        // written in onSaveInstanceState.
        if (savedInstanceState == null)
        {
            volumeTypeOut = configBundle.getBoolean("VolumeTypeOut");
            drawClassical = configBundle.getBoolean("isDrawClassical");
        } else
        {
            volumeTypeOut = savedInstanceState.getBoolean("VolumeTypeOut");
            drawClassical = savedInstanceState.getBoolean("isDrawClassical");
        }

        layoutProperties = AppConfigHelper.getMessages(activity);

        // 建立框架.
        mainView = inflater.inflate(LayoutRes.fragment_detail_quote_frame, container, false);
        if(AppConfigHelper.isLayoutDebugEnabled(activity))AppConfigHelper.waitForLayout(frameName, mainView);

        // A transparent background lets the parent show through when stockIndex is 3.
        if (CommonInfo.stockIndex == 3)
            mainView.setBackgroundColor(Color.TRANSPARENT);
        else
            mainView.setBackgroundColor(Color.BLACK);

        upperPanel = mainView.findViewById(ViewIds.detail_quote_up);
        lowerPanel = mainView.findViewById(ViewIds.detail_quote_down);

        LinearLayout.LayoutParams params =
                (LinearLayout.LayoutParams) upperPanel
                        .getLayoutParams();
        // Both branches apply the same 53 to 47 split, so the upper panel gets 53 of every 100
        // weight units for any stockIndex.
        if (CommonInfo.stockIndex != 0)
        {
            // 兩個畫面都顯示
            params.weight = 53;
            upperPanel.setLayoutParams(params);
            params =
                    (LinearLayout.LayoutParams) lowerPanel
                            .getLayoutParams();
            params.weight = 47;
            lowerPanel.setLayoutParams(params);
        } else if (CommonInfo.stockIndex == 0)
        {
            params.weight = 53;
            upperPanel.setLayoutParams(params);
            params =
                    (LinearLayout.LayoutParams) lowerPanel
                            .getLayoutParams();
            params.weight = 47;
            lowerPanel.setLayoutParams(params);
        }

        upperPanel = mainView.findViewById(ViewIds.detail_quote_up);
        lowerPanel = mainView.findViewById(ViewIds.detail_quote_down);

        // The listener returns true from onDown, which GestureDetector needs in order to keep
        // tracking the gesture up to a double tap.
        final GestureDetector gestureDetector = new GestureDetector(activity,
                new DoubleTapListener());
        mainView.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return gestureDetector.onTouchEvent(event);
            }
        });

        // Checks the requested orientation rather than the current configuration. A frame created
        // after a landscape request therefore starts with the lower panel, action bar and
        // functions off.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            lowerPanel.setVisibility(View.GONE);

            getActionBar().hide();
            setFunctionEnabled(false);
        }

        return mainView;
    }

    /**
     * 響應雙擊事件. 雙擊時需轉換frame.
     */
    private class DoubleTapListener extends
            GestureDetector.SimpleOnGestureListener
    {
        /**
         * Claiming every down event keeps the rest of the touch sequence flowing to this detector.
         */
        @Override
        public boolean onDown(MotionEvent e)
        {
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e)
        {
            // stockIndex 3 reports 101 to the parent, a code onActivityResult also relays. Other
            // indexes broadcast the configured FRAME; with no FRAME nothing is sent, though the
            // tap is still consumed.
            if (CommonInfo.stockIndex == 3)
            {
                getParentFragment().onActivityResult(101, 0, null);
            } else
            {
                String frame = configBundle.getString("FRAME");

                if (frame == null)
                    return true;

                Bundle msg = new Bundle();
                msg.putString("FRAME", frame);

                SettingsStore.notifier.notifyObservers(ObserverType.NOTIFICATION_WINDOW_CHANGE,
                        msg,
                        null);
            }
            return true;
        }

        @Override
        public boolean onDoubleTapEvent(MotionEvent e)
        {
            return true;
        }


    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // Mirrors the registration in onCreateView for both notice types.
        if (isComposite)
        {
            SettingsStore.notifier.unregister(this,
                    ObserverType.WINDOW_CHANGE);
            SettingsStore.notifier.unregister(this,
                    ObserverType.WINDOW_TOUCH);
        }
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);

        // Only stockIndex 0 reacts. Landscape hides the lower panel and the action bar and
        // disables functions, portrait restores all three, and other orientation values change
        // nothing.
        if (CommonInfo.stockIndex == 0)
        {
            if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                lowerPanel.setVisibility(View.GONE);

                getActionBar().hide();

                setFunctionEnabled(false);
            } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT)
            {
                lowerPanel.setVisibility(View.VISIBLE);

                getActionBar().show();

                setFunctionEnabled(true);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back in a landscape request switches to portrait and consumes the key instead of leaving
        // the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
        {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void setUserVisibleHint(boolean hidden)
    {
        super.setUserVisibleHint(hidden);

        // Only the diagram child gets the hint; the simple quote does not.
        if (compositeFragment != null)
            compositeFragment.setUserVisibleHint(hidden);
    }
}
