/*
 * A base fragment for trade screens that binds itself to its host activity on attach, caching the
 * activity, its support action bar and the activity as an IFunction. It loads setting, message and
 * icon property sets in onCreate and keeps the arguments bundle as config, which is saved to
 * instance state and read back on recreation to set the Composite and CompositeChild flags. Events
 * travel to the host as bundles with FunctionType, FunctionEvent and Config keys through
 * IFunction.loadState. A NetworkManager listener keyed by toString() is added when the view is
 * created if eventPending is set, removed in onDestroyView, and forwards each message to
 * onEventReceived. A 64 by 64 overlay image can be added to the window and is removed in onPause.
 */
package com.drateto.trade.account;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.mirirex.LoginHost;
import app.net.MessageListener;
import app.net.NetworkManager;
import app.net.Record;
import app.plugin.KeyAwareListener;
import app.plugin.PluginRegistry;
import app.prefs2.EncryptedPreferences;
import app.resources3.DimenRes;
import app.util.DebugLog;

import com.drateto.securities.object.ACCInfo;
import com.drateto.trade.setup.TradeUtility;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.utility.AppConfigHelper;

import java.util.Properties;

public class BaseFragment extends Fragment implements KeyAwareListener {

    /**
     * With the animation off, the show() calls in onCreateView and onActivityCreated change the
     * bar without a transition.
     */
    private void configureActionBar(androidx.appcompat.app.ActionBar actionBar) {
        actionBar.setShowHideAnimationEnabled(false);
    }
    /**
     * A static variant for callers without a fragment instance; unlike the instance sendEvent, it
     * silently does nothing when the activity does not implement IFunction.
     */
    protected static void sendEvent(Activity activity, String event, Bundle params){
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", "EventManager");
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", params);

        if (activity instanceof IFunction) {
            ((IFunction) activity).loadState(bundle);
        }
    }
    protected Activity activity;
    protected Fragment fragment;
    /**
     * Built from the activity in onCreate, so it is null before then.
     */
    protected EncryptedPreferences tradeUtil;
    /**
     * All three sets are loaded in onCreate and cleared in onDetach; only settingProps is reloaded
     * lazily, by getStringArrayProperty.
     */
    protected Properties settingProps;
    protected Properties layoutProps;
    protected Properties resourceProps;
    /**
     * False from onCreateView until onDestroyView, letting subclasses tell whether the view still
     * exists.
     */
    protected boolean viewDestroyed;
    protected IFunction function;
    protected androidx.appcompat.app.ActionBar actionBar;
    protected Bundle config;
    protected boolean eventPending; // 建立 view 時向 NetworkManager 訂閱 EventListener
    protected MessageListener eventListener;
    protected final int paddingLarge = 18, paddingMedium = 16, paddingSmall = 12;
    protected final int iconSpacing = 5, buttonHeight = 60, rowHeight = 35;
    public ImageView overlayView;
    protected WindowManager windowManager;
    /**
     * Stays null until showOverlay runs.
     */
    protected WindowManager.LayoutParams overlayParams = null;
    /**
     * Set false in onStart and onCreateView and true in onStop.
     */
    protected boolean resumed = false;
    protected boolean composite = false;
    protected boolean compositeChild = false;

    @Override
    public void onResume()
    {
        super.onResume();
        DebugLog.log("BaseFragment: "+this.getClass().getSimpleName());
        PluginRegistry.pagePlugin.onPageStart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        
        // Only a non-null config is saved; onCreate reads it back under the same "Config" key.
        if (config != null)
        {
            outState.putBundle("Config", config);
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        resumed = false;
    }
    public void setTopBarVisible(boolean bl)
    {
        // Needs function to be non-null, which holds only when the host activity implements
        // IFunction.
        if(bl){
            function.setCancelable(true);
        }else{
            function.setCancelable(false);
        }

    }
    @Override
    public void onStop()
    {
        super.onStop();
        resumed = true;
    }

    protected void registerEventListener() {
        // Removing first means a repeated call replaces the earlier listener instead of leaving
        // two, since both add and remove use this fragment's toString() as the key.
        unregisterEventListener();
        eventListener = new MessageListener() {
            @Override
            public void onMessage(Record message) {
                onEventReceived(message);
            }
        };
        NetworkManager.getInstance().addNetworkListener(toString(), eventListener);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
        super.onViewCreated(view, savedInstanceState);
        // When the popup is showing, it is moved by the toolbar height if a button bar is present
        // and not GONE, otherwise by 0; the other arguments go in as -1.
        if(ACCInfo.getInstance().isActiveBackNew&&activity instanceof LoginHost){
            ActiveBackManager accountView = ((LoginHost)activity).getAccountView(activity);
            if(accountView.isPopupShowing()){
                // For example, a visible or INVISIBLE button bar gives the toolbar_height
                // dimension in pixels, while a null or GONE bar gives 0.
                int itemPadding = ((function.getButtonBar()!=null)&&(function.getButtonBar().getVisibility()!=View.GONE))?getResources().getDimensionPixelSize(DimenRes.toolbar_height):0;
                accountView.animateY(-1,itemPadding,-1,-1);
            }
        }
    }



    /**
     * Runs after overlayView is created but before it is added to the window, so a subclass can
     * set its image here.
     */
    protected void onOverlayCreated(){}

    /**
     * A string value is split on commas, so "a,b" gives {"a","b"} and "a, b" gives {"a"," b"}
     * without trimming. A non-string value is cast to String[], a missing key yields null, and any
     * exception, such as a failed cast, also returns null.
     */
    protected String[] getStringArrayProperty(String key)
    {
        if(settingProps == null)
        {
            settingProps = AppConfigHelper.getConfig(activity);
        }
        String[] result = null;
        try
        {
             result = settingProps.getProperty(key) == null ? (String[]) settingProps.get(key) : settingProps.getProperty(key).split(",");
        }
        catch(Exception e) {
        }

        return result;
    }

    /**
     * Fetched lazily; if the activity is not an AppCompatActivity, or it has no action bar, the
     * exception leaves null so the next call tries again.
     */
    protected androidx.appcompat.app.ActionBar getActionBar()
    {
        if(actionBar == null)
        {
            try
            {
                actionBar = ((AppCompatActivity)activity).getSupportActionBar();
                configureActionBar(actionBar);
            }
            catch (Exception e)
            {
                actionBar = null;
            }
        }

        return actionBar;
    }
    //顯示overlay
    public void showOverlay() {

        windowManager = (WindowManager) activity.getApplicationContext()
                .getSystemService(Context.WINDOW_SERVICE);

        overlayParams = new WindowManager.LayoutParams();
        // The window sits at the origin, cannot take focus, and lets touches outside it pass to
        // the windows behind.
        overlayParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        overlayParams.format = PixelFormat.RGBA_8888;
        overlayParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        overlayParams.x = 0;
        overlayParams.y = 0;
        overlayParams.width = 64;
        overlayParams.height = 64;

        // Each call creates a new view; windowManager is kept so onPause can remove the overlay.
        overlayView = new ImageView(activity);
        onOverlayCreated();
        windowManager.addView(overlayView, overlayParams);

    }

    protected void onEventReceived(Record message) {
    }

    /**
     * Returns true only when a listener was actually removed, so a second call returns false and
     * does nothing.
     */
    public boolean unregisterEventListener() {
        boolean result = false;
        if (eventListener != null) {
            NetworkManager.getInstance().removeNetworkListener(toString());
            eventListener = null;
            result = true;
        }
        return result;
    }

    public void setAutoRefresh(boolean bl) {
        // Only stored here; the field is declared further down.
        autoRefresh = bl;
    }
    protected void sendEvent(String event, Bundle params) {
        sendFunctionEvent("EventManager", event, params);
    }
    /**
     * Unlike the static sendEvent, this calls function directly and assumes the host implements
     * IFunction.
     */
    protected void sendFunctionEvent(String functionType, String event, Bundle params) {
        Bundle bundle = new Bundle();
        bundle.putString("FunctionType", functionType);
        bundle.putString("FunctionEvent", event);
        bundle.putBundle("Config", params);
        function.loadState(bundle);
    }
    public void setHostFlag(boolean isLoading){
        ((IFunction)getActivity()).setLoading(isLoading);
    }

    /**
     * 回傳 true 時，虛擬鍵盤顯示時不調整視窗
     */
    public boolean shouldAdjustResize() {
        // With the default false, onCreate selects SOFT_INPUT_ADJUST_PAN.
        return false;
    }

    private boolean autoRefresh = true;







    @Override
    public void showMessage(String title) {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        if(getActionBar() != null)
        {
            getActionBar().show();
        }
    }

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        this.activity = activity;

        // The action bar is fetched eagerly here as well; a failure leaves null, and getActionBar
        // retries later.
        try
        {
            actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            configureActionBar(actionBar);
        }
        catch (Exception e)
        {
            actionBar = null;
        }

        try
        {
            // A host that is not an IFunction leaves function null.
            function = (IFunction)activity;
        }
        catch (ClassCastException ex)
        {
            function = null;
        }

        if (getArguments() != null)
        {
            // Arguments become config only when present; onCreate replaces it with the saved copy
            // on recreation.
            config = getArguments();
        }
    }

    @Override
    public boolean onResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Always reports the permission result as not handled unless a subclass overrides this.
        boolean isProcess = false;

        return isProcess;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);

        // Clears the host's loading state; this cast needs an activity that implements IFunction.
        setHostFlag(false);

        fragment = this;
        tradeUtil = TradeUtility.createDefaultHandler(activity);
        settingProps = AppConfigHelper.getConfig(activity);
        layoutProps = AppConfigHelper.getMessages(activity);
        resourceProps = AppConfigHelper.loadTradeIcons(activity);

        // A fresh creation reads the flags from the arguments, and a recreation reads them from
        // the saved bundle. CompositeChild falls back to false when absent, while composite keeps
        // its current value when its key is missing.
        if (savedInstanceState == null)
        {
            if (config != null)
            {
                if (config.containsKey("Composite"))
                {
                    composite = config.getBoolean("Composite");
                }

                compositeChild = config.getBoolean("CompositeChild");
            }
        }
        else
        {
            // Restores the references that onAttach would normally have set, if they are still
            // null.
            if (activity == null)
            {
                activity = getActivity();
            }

            if (fragment == null)
            {
                fragment = this;
            }

            if (function == null)
            {
                try
                {
                    function = (IFunction)activity;
                }
                catch (ClassCastException ex)
                {
                    function = null;
                }
            }

            if (savedInstanceState.containsKey("Config"))
            {
                config = savedInstanceState.getBundle("Config");

                if (config.containsKey("Composite"))
                {
                    composite = config.getBoolean("Composite");
                }

                compositeChild = config.getBoolean("CompositeChild");
            }
        }

        // On Honeycomb and later, shouldAdjustResize chooses between ADJUST_NOTHING and
        // ADJUST_PAN; older versions always pan.
        if (DeviceConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB)
        {
            if (shouldAdjustResize())
            {
                // 虛擬鍵盤顯示時，不調整視窗
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
            }
            else
            {
                // 不會調整視窗尺寸，虛擬键盤可能會遮住下半部份的版面
                activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
            }
        }
        else
        {
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }
    }








    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        viewDestroyed = false;

        // The listener is registered per view, matching its removal in onDestroyView.
        if(true == eventPending)
        {
            registerEventListener();
        }
        getActionBar().show();
        resumed = false;


        // Returns whatever the Fragment base supplies: in androidx, the layout given to its
        // constructor if any, otherwise null.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        // The flag is set before the listener is removed, so from this point the view counts as
        // gone.
        viewDestroyed = true;

        unregisterEventListener();
    }

    @Override
    public void onDetach()
    {
        super.onDetach();

        // Only settingProps is reloaded on demand afterwards; layoutProps and resourceProps stay
        // null until onCreate runs again.
        layoutProps = null;
        settingProps = null;
        resourceProps = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning false leaves the key unconsumed for other handlers.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // windowManager is set only by showOverlay, so pausing without an overlay skips the
        // removal.
        if(windowManager!=null) {
            windowManager.removeView(overlayView);
        }
    }

    @Override
    public void setUserVisibleHint(boolean hidden) {
        super.setUserVisibleHint(hidden);
    }
}
