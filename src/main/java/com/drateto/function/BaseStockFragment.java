package com.drateto.function;

import app.resources3.DimenRes;
import app.settings.LayoutIds;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.prefs.PrefKeys;
import app.net.AppLog;
import app.net.MessageListener;
import app.net.Record;
import app.net.NetworkManager;
import app.prefs2.SettingsStore;
import app.navigation.StockAppUtils;
import app.plugin.PluginRegistry;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.DeviceConfig;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.MainView;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;

import java.util.ArrayList;
import java.util.Properties;

public class BaseStockFragment extends Fragment implements MainView
{
    public String[] tipLines;
    public ArrayList tipViews;
    protected CustomStockStore primaryDataSource;
    protected CustomListService secondaryDataSource;
    protected STKItem currentStock;
    protected Bundle settingsBundle;
    private ActionBar actionBar;
    protected Bundle configBundle;
    protected IFunction functionHost;
    protected Activity activity;
    protected Fragment selfFragment;
    protected Properties layoutProperties;
    protected Properties stringProperties;
    protected boolean shouldRegister;
    protected MessageListener dataListener;
    public ImageView overlayImage;
    public PopupWindow tipsPopup;
    public String currentTipKey;
    protected final int titleTextSize;
    protected final int contentTextSize;
    protected final int hintTextSize;
    protected final int spacing;
    protected final int rowHeight;
    protected final int subRowHeight;
    protected boolean isComposite;
    protected boolean isCompositeChild;
    protected boolean isNewStockDetail;
    protected WindowManager windowManager;
    protected WindowManager.LayoutParams overlayParams;
    public int tipIndex;
    public boolean tipsShowing;
    protected boolean paused;
    public boolean refreshRequested;
    protected boolean viewCreated;
    protected boolean stockChanged;
    protected int compositeKey;

    public BaseStockFragment() {
        super();
        this.titleTextSize = 18;
        this.contentTextSize = 16;
        this.hintTextSize = 12;
        this.spacing = 5;
        this.rowHeight = 60;
        this.subRowHeight = 35;
        this.isComposite = false;
        this.isCompositeChild = false;
        this.isNewStockDetail = false;
        this.windowManager = null;
        this.overlayParams = null;
        this.tipIndex = 0;
        this.tipsShowing = false;
        this.paused = false;
        this.refreshRequested = false;
        this.viewCreated = false;
        this.stockChanged = false;
        this.compositeKey = -1;
    }
    
    @Override
    public void onClear() {
    }
    
    private void setActionBarAnimation(final ActionBar actionBar) {
        actionBar.setShowHideAnimationEnabled(false);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        AppLog.debug("base, " + "BaseStockFragment" + ": " + this.getClass().getSimpleName());
        PluginRegistry.pagePlugin.onPageStart();
    }
    
    @Override
    public void onSaveInstanceState(final Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Stock item data is removed before the config is saved so it is not written into the
        // saved state.
        if (this.configBundle != null) {
            if (this.configBundle.containsKey("stkItem")) {
                this.configBundle.remove("stkItem");
            }
            if (this.configBundle.containsKey("ItemSet")) {
                this.configBundle.remove("ItemSet");
            }
            bundle.putBundle("Config", this.configBundle);
        }
        // The key is saved so a recreated fragment can reach the same composite data in
        // StockAppUtils.
        bundle.putInt("CompositeKey", this.compositeKey);
    }
    
    @Override
    public void onStart() {
        super.onStart();
        this.paused = false;
    }
    
    public void setFunctionEnabled(final boolean b) {
        if (b) {
            this.functionHost.setCancelable(true);
        }
        else {
            this.functionHost.setCancelable(false);
        }
    }
    
    /** Shows or hides the action bar's own title; a page's custom title view is not touched. */
    protected void setTitleVisible(final boolean b) {
        if (this.getActionBar() != null) {
            this.getActionBar().setDisplayShowTitleEnabled(b);
        }
    }
    
    @Override
    public void onStop() {
        super.onStop();
    }
    
    /**
     * Any earlier listener is removed first because listeners are keyed by toString(), so only one
     * per fragment exists.
     */
    protected void registerDataListener() {
        this.unregisterDataListener();
        this.dataListener = new MessageListener() {
            @Override
            public void onMessage(final Record response) {
                // Network callbacks arrive off the UI thread; this posts the response to it.
                // activity must still be set when a message arrives.
                BaseStockFragment.this.activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        BaseStockFragment.this.onDataReceived(response);
                    }
                });
            }
        };
        NetworkManager.getInstance().addNetworkListener(this.toString(), this.dataListener);
    }
    
    @Override
    public void onViewCreated(final View view, final Bundle bundle) {
        super.onViewCreated(view, bundle);
        this.viewCreated = true;
    }
    
    protected boolean hasStringProperty(final String s) {
        if (this.stringProperties == null) {
            this.stringProperties = AppConfigHelper.getConfig(this.activity);
        }
        return this.stringProperties.containsKey(s);
    }
    
    public void showTips(final String currentTipKey) {
        try {
            // tipsShowing is set before the property lookup and never reset here, so a second call
            // on the same fragment does nothing even if the first call found no tips.
            if (!this.tipsShowing) {
                this.tipsShowing = true;
                this.currentTipKey = currentTipKey;
                final String property = this.layoutProperties.getProperty(currentTipKey + "_Tips");
                if (property == null) {
                    return;
                }
                // The first comma-separated field of a "<key>_Tips" entry is a version stamp; the
                // rest is the tip list. An entry without a comma throws, which the surrounding
                // catch swallows.
                final String s = property.split(",", 2)[0];
                final SettingsStore settingsStore = new SettingsStore(this.activity);
                settingsStore.initDefault();
                // Tips are skipped only when the stored stamp equals the current one, so changing
                // the stamp in the layout properties shows the tips again.
                if (settingsStore.getString(currentTipKey + "_tipsTime", "").length() > 0 && settingsStore.getString(currentTipKey + "_tipsTime", "").equals(s)) {
                    return;
                }
                if (property.length() > 0) {
                    // Individual tips are separated by the literal two characters "/n", not a
                    // newline escape.
                    this.tipLines = property.split(",", 2)[1].split("/n");
                    // Posting defers the first tip until the root view has been laid out, so tip
                    // anchor views report real positions.
                    this.getView().post((Runnable)new Runnable() {
                        @Override
                        public void run() {
                            BaseStockFragment.this.showNextTip();
                        }
                    });
                }
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    protected void setupOverlayViews() {
    }
    
    @Override
    public void onRefresh() {
    }
    
    protected void onDataReceived(final Record response) {
    }
    
    public boolean shouldAdjustSoftInput() {
        return true;
    }
    
    // Each tip entry is "viewIndex:direction:position:text"; a negative index places the tip by screen ratio.
    public void showNextTip() {
        // Each dismissed popup calls back here, so tips play one after another; once the index
        // passes the end, the stamp is saved and the run is over.
        if (this.tipIndex < this.tipLines.length) {
            final String[] split = this.tipLines[this.tipIndex].split(":", 4);
            // A negative index means no anchor view; the position field then holds "xRatio,yRatio"
            // of the screen, e.g. "0.5,0.3".
            if (Integer.parseInt(split[0]) < 0) {
                if (split[1].equals("down")) {
                    this.showTipsFullPopup(split[3], split[2].split(",")[0], split[2].split(",")[1], false);
                }
                else if (split[1].equals("up")) {
                    this.showTipsFullPopup(split[3], split[2].split(",")[0], split[2].split(",")[1], true);
                }
            }
            else if (split[1].equals("down")) {
                // A non-negative index selects an entry of tipViews, which must be filled before
                // tips start or the lookup throws.
                this.showTipsDown((View)this.tipViews.get(Integer.parseInt(split[0])), split[3], split[2]);
            }
            else if (split[1].equals("up")) {
                this.showTipsPopup((View)this.tipViews.get(Integer.parseInt(split[0])), split[3], split[2], true);
            }
            // The index advances even when the direction is neither "up" nor "down"; no popup then
            // shows, no dismiss fires, and the sequence stops without saving the stamp.
            ++this.tipIndex;
        }
        else {
            this.markTipShown();
        }
    }
    
    public Bundle getConfigBundle() {
        return this.configBundle;
    }
    
    protected Properties getStringProperties(final Context context) {
        if (this.stringProperties == null) {
            this.stringProperties = AppConfigHelper.getConfig(context);
            return this.stringProperties;
        }
        return this.stringProperties;
    }
    
    protected String[] getStringArray2(final String s) {
        if (this.stringProperties == null) {
            this.stringProperties = AppConfigHelper.getConfig(this.activity);
        }
        String[] array = null;
        try {
            if (this.stringProperties.getProperty(s) == null) {
                array = (String[])this.stringProperties.get(s);
            }
            else {
                array = this.stringProperties.getProperty(s).split(",");
            }
        }
        catch (Exception ex) {}
        return array;
    }
    
    protected Properties getLayoutProperties(final Context context) {
        if (this.layoutProperties == null) {
            this.layoutProperties = AppConfigHelper.getMessages(context);
            return this.layoutProperties;
        }
        return this.layoutProperties;
    }
    
    /**
     * -1 is the "absent" marker, so a stored value of -1 cannot be kept and is replaced by the
     * cached or default value.
     */
    protected int getIntSetting(final String s, int n) {
        if (this.settingsBundle == null) {
            // Settings live per composite key, so fragments that share a key share these values.
            this.settingsBundle = StockAppUtils.getCompositeData(this.compositeKey);
        }
        int int1;
        if (this.settingsBundle != null && this.settingsBundle.containsKey(s)) {
            int1 = this.settingsBundle.getInt(s, -1);
        }
        else {
            int1 = -1;
        }
        // On a miss, the value from app.events.SettingsStore.extras, or else the default, is written back to
        // both stores, so later reads take the first branch.
        if (int1 == -1) {
            if (app.events.SettingsStore.extras.containsKey(s)) {
                n = app.events.SettingsStore.extras.getInt(s);
            }
            this.saveIntSetting(s, n);
            return n;
        }
        return int1;
    }
    
    public STKItem getStockItem() {
        return this.currentStock;
    }
    
    protected String getErrorMessage2(final int n) {
        return StockAppUtils.getErrorMessage(this.activity, n);
    }
    
    protected ActionBar getActionBar() {
        // Retries the action bar lookup lazily, since the attach-time attempt may have left it
        // null.
        if (this.actionBar == null) {
            try {
                this.actionBar = ((AppCompatActivity)this.activity).getSupportActionBar();
                this.setActionBarAnimation(this.actionBar);
            }
            catch (Exception ex) {
                this.actionBar = null;
            }
        }
        return this.actionBar;
    }
    
    public boolean canShowTips() {
        return false;
    }
    
    @Override
    public void showPair(final STKItem stkItem, final STKItem stkItem2) {
    }
    
    /**
     * Told by the host when the sub-brokerage server of a market (SubBrokerageManager.ServerType
     * name) has changed; pages of that market override it to query again.
     */
    public void onServerTypeChanged(final String serverType) {
    }
    
    public boolean isPopupAllowed() {
        return false;
    }
    
    @Override
    public void showItem(final STKItem currentStock) {
        this.currentStock = currentStock;
        this.stockChanged = true;
    }
    
    public boolean isTradingModeOn() {
        return CommonInfo.stockIndex == 1 && !CommonInfo.useCache;
    }
    
    public boolean unregisterDataListener() {
        if (this.dataListener != null) {
            NetworkManager.getInstance().removeNetworkListener(this.toString());
            this.dataListener = null;
            return true;
        }
        return false;
    }
    
    protected int getSavedMode() {
        return this.getIntSetting(PrefKeys.WINDOWS_STATUS, 2);
    }
    
    /**
     * Writes to the global extras as well, so the last saved value becomes the default for
     * fragments without their own entry.
     */
    protected void saveIntSetting(final String s, final int n) {
        if (this.settingsBundle == null) {
            this.settingsBundle = StockAppUtils.getCompositeData(this.compositeKey);
        }
        if (this.settingsBundle != null) {
            this.settingsBundle.putInt(s, n);
        }
        app.events.SettingsStore.extras.putInt(s, n);
    }
    
    protected void setupOverlayWindow() {
        // The overlay is added to the window manager directly; w2 removes it only when
        // windowManager was set here.
        this.windowManager = (WindowManager)this.activity.getSystemService("window");
        this.overlayParams = new WindowManager.LayoutParams();
        this.overlayParams.type = 2002;
        this.overlayParams.format = 1;
        this.overlayParams.flags = 40;
        this.overlayParams.x = 0;
        this.overlayParams.y = 0;
        this.overlayParams.width = 64;
        this.overlayParams.height = 64;
        this.overlayImage = new ImageView(this.activity);
        this.setupOverlayViews();
        this.windowManager.addView(this.overlayImage, this.overlayParams);
    }
    
    protected void saveMode(final int n) {
        this.saveIntSetting(PrefKeys.WINDOWS_STATUS, n);
    }
    
    @Override
    public void onActivityCreated(final Bundle bundle) {
        super.onActivityCreated(bundle);
        if (this.getActionBar() != null) {
            this.getActionBar().show();
        }
        if (PluginRegistry.stockService.isActiveBack()) {
            final Object state = PluginRegistry.actionHandler.getHost(this.activity);
            if (PluginRegistry.actionHandler.isLoggedIn(state)) {
                // The bottom margin matches the toolbar height only while the host's button bar
                // exists and is not GONE (8); otherwise it is 0. -1 leaves the other sides
                // unchanged.
                PluginRegistry.actionHandler.setLayoutBounds(this.activity, -1, (this.functionHost.getButtonBar() == null || this.functionHost.getButtonBar().getVisibility() == 8) ? 0 : this.getResources().getDimensionPixelSize(DimenRes.toolbar_height), -1, -1);
            }
        }
    }
    
    @Override
    public void onAttach(final Activity activity) {
        super.onAttach(activity);
        this.activity = activity;
        try {
            this.actionBar = ((AppCompatActivity)activity).getSupportActionBar();
            this.setActionBarAnimation(this.actionBar);
        }
        catch (Exception ex) {
            this.actionBar = null;
        }
        try {
            this.functionHost = (IFunction)activity;
        }
        catch (ClassCastException ex2) {
            this.functionHost = null;
        }
        if (this.getArguments() != null) {
            this.configBundle = this.getArguments();
        }
    }
    
    public void markTipShown() {
        final SettingsStore settingsStore = new SettingsStore(this.activity);
        settingsStore.initDefault();
        // Re-reads the version stamp from layoutProperties, so this needs layoutProperties
        // non-null, which o2 clears.
        settingsStore.putString(this.currentTipKey + "_tipsTime", this.layoutProperties.getProperty(this.currentTipKey + "_Tips").split(",")[0]);
        // tipsList is only appended to, so repeated runs add duplicate keys.
        settingsStore.putString("tipsList", settingsStore.getString("tipsList", "") + this.currentTipKey + "_tipsTime,");
    }
    
    @Override
    public void onCreate(final Bundle bundle) {
        super.onCreate(bundle);
        // Defaults the key to this instance's hash; a key from the arguments or saved state
        // overrides it below.
        this.compositeKey = this.hashCode();
        AppLog.debug(this.getClass().getSimpleName() + " onCreate() == hashCode:" + this.hashCode());
        this.setHasOptionsMenu(true);
        this.selfFragment = (Fragment)this;
        this.stringProperties = AppConfigHelper.getConfig(this.activity);
        this.layoutProperties = AppConfigHelper.getMessages(this.activity);
        this.primaryDataSource = this.functionHost.getModel();
        this.secondaryDataSource = this.functionHost.getPresenter();
        // Fresh creation reads flags from the arguments; a restore instead takes them from the
        // "Config" bundle saved in C2.
        if (bundle == null) {
            if (this.configBundle != null) {
                if (this.configBundle.containsKey("Composite")) {
                    this.isComposite = this.configBundle.getBoolean("Composite");
                }
                this.isCompositeChild = this.configBundle.getBoolean("CompositeChild");
                this.isNewStockDetail = this.configBundle.getBoolean("NewStockDetail");
                if (this.configBundle.containsKey("CompositeKey")) {
                    this.compositeKey = this.configBundle.getInt("CompositeKey", this.compositeKey);
                }
            }
        }
        else {
            if (this.activity == null) {
                this.activity = getActivity();
            }
            if (this.selfFragment == null) {
                this.selfFragment = (Fragment)this;
            }
            if (this.functionHost == null) {
                try {
                    this.functionHost = (IFunction)this.activity;
                }
                catch (ClassCastException ex) {
                    this.functionHost = null;
                }
            }
            if (bundle.containsKey("CompositeKey")) {
                this.compositeKey = bundle.getInt("CompositeKey", this.compositeKey);
            }
            if (bundle.containsKey("Config")) {
                this.configBundle = bundle.getBundle("Config");
                if (this.configBundle.containsKey("Composite")) {
                    this.isComposite = this.configBundle.getBoolean("Composite");
                }
                if (this.configBundle.containsKey("NewStockDetail")) {
                    this.isNewStockDetail = this.configBundle.getBoolean("NewStockDetail");
                }
                this.isCompositeChild = this.configBundle.getBoolean("CompositeChild");
            }
        }
        AppLog.debug(">>>>> compositeKey = " + this.compositeKey);
        // Composite fragments leave the window's soft-input mode alone, since the host decides.
        if (DeviceConfig.sdkVersion >= Build.VERSION_CODES.HONEYCOMB) {
            if (!this.isComposite) {
                if (this.shouldAdjustSoftInput()) {
                    this.activity.getWindow().setSoftInputMode(48);
                }
                else {
                    this.activity.getWindow().setSoftInputMode(16);
                }
            }
        }
        else {
            this.activity.getWindow().setSoftInputMode(32);
        }
    }
    
    protected void handleResultCode(final int n) {
        // Negative codes are errors; -3 stops the host without a toast.
        if (n < 0) {
            if (n != -3) {
                ToastUtil.show(this.activity, this.getErrorMessage2(n));
            }
            this.functionHost.onStop2();
            // the full-screen progress the request put up ends too, after a show still queued
            this.activity.getWindow().getDecorView().post(() -> this.functionHost.dismissProgressDialog());
        }
    }
    
    public void showTipsDown(final View view, final String s, final String s2) {
        this.showTipsPopup(view, s, s2, false);
    }
    
    protected void sendEventManagerEvent(final String s, final Bundle bundle) {
        this.sendFunctionEvent("EventManager", s, bundle);
    }
    
    @Override
    public boolean onResult(final int n, final String[] array, final int[] array2) {
        return false;
    }
    
    protected void sendFunctionEvent(final String s, final String s2, final Bundle bundle) {
        final Bundle options = new Bundle();
        options.putString("FunctionType", s);
        options.putString("FunctionEvent", s2);
        options.putBundle("Config", bundle);
        this.functionHost.loadState(options);
    }
    
    @Override
    public void showMessage(final String s) {
    }
    
    @Override
    public void showLoading() {
        this.functionHost.showLoading();
    }
    
    @Override
    public void hideLoading() {
        this.functionHost.dismissProgress();
    }
    
    public void dismissProgress() {
        this.functionHost.dismissProgress();
    }
    
    @Override
    public void setUserVisibleHint(final boolean b) {
        super.setUserVisibleHint(b);
    }
    
    public void showTipsPopup(final View view, final String s, final String s2, final boolean b) {
        final int[] array = new int[2];
        // Integer division: the horizontal centre is taken in the parent's coordinates and
        // truncated before widening to float.
        final float n = (view.getLeft() + view.getRight()) / 2;
        view.getLocationOnScreen(array);
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final LayoutInflater layoutInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        RelativeLayout relativeLayout;
        if (b) {
            relativeLayout = (RelativeLayout)layoutInflater.inflate(LayoutIds.popup_tips_up_layout, (ViewGroup)null);
        }
        else {
            relativeLayout = (RelativeLayout)layoutInflater.inflate(LayoutIds.popup_tips_layout, (ViewGroup)null);
        }
        final View viewById = relativeLayout.findViewById(ViewIds.tips_left);
        float n2 = n;
        // Keeps the arrow from sitting left of the popup's padding; e.g. centre 4 with padding 20
        // gives 30.
        if (n < relativeLayout.getPaddingLeft()) {
            n2 = relativeLayout.getPaddingLeft() + 10;
        }
        // A position value longer than one character is read as a screen-width ratio, e.g. "0.25"
        // on a 1080px screen gives 270 minus left padding; a single character falls back to the
        // anchor centre.
        if (s2.length() > 1) {
            ((LinearLayout.LayoutParams)viewById.getLayoutParams()).width = (int)(displayMetrics.widthPixels * Double.valueOf(s2)) - relativeLayout.getPaddingLeft();
        }
        else {
            ((LinearLayout.LayoutParams)viewById.getLayoutParams()).width = (int)(n2 - relativeLayout.getPaddingLeft());
        }
        final TextView tipsText = (TextView)relativeLayout.findViewById(ViewIds.tips_text);
        tipsText.setText((CharSequence)s);
        tipsText.bringToFront();
        tipsText.setTextSize(DisplayUtil.getTextSize((Context)this.activity, 6));
        // Full screen width and wrap-content height; the spacer view, not the window, positions
        // the arrow.
        this.tipsPopup = new PopupWindow((View)relativeLayout, displayMetrics.widthPixels, -2, false);
        // Any touch inside the popup dismisses it, which triggers the next tip.
        relativeLayout.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (BaseStockFragment.this.tipsPopup.isShowing()) {
                    BaseStockFragment.this.tipsPopup.dismiss();
                }
                return true;
            }
        });
        this.tipsPopup.setFocusable(true);
        // A background drawable is set so touches outside the focusable popup dismiss it.
        this.tipsPopup.setBackgroundDrawable(new ColorDrawable());
        this.tipsPopup.setOnDismissListener((PopupWindow.OnDismissListener)new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                BaseStockFragment.this.showNextTip();
            }
        });
        if (b) {
            // For an upward tip, bottom padding equal to the gap under the anchor's top lifts the
            // content above the anchor while the window is pinned to the screen bottom.
            relativeLayout.setPadding(relativeLayout.getPaddingLeft(), 0, relativeLayout.getPaddingRight(), displayMetrics.heightPixels - array[1]);
            this.tipsPopup.showAtLocation(this.getView(), 0, 0, displayMetrics.heightPixels);
        }
        else {
            this.tipsPopup.showAsDropDown(view, (int)n2, 0);
        }
    }
    
    /**
     * With b set, the fragment replaces root_tab in the given manager or this fragment's child
     * manager; otherwise container 0 means loadState instead of a replace.
     */
    protected void sendFunctionEventTo(final String s, final String s2, final Bundle bundle, final boolean b, final int n, final FragmentManager manager) {
        final Bundle options = new Bundle();
        options.putString("FunctionType", s);
        options.putString("FunctionEvent", s2);
        options.putBundle("Config", bundle);
        if (b) {
            if (manager == null) {
                this.functionHost.replaceFragment(options, this.getFragmentManager(), ViewIds.root_tab);
            }
            else {
                this.functionHost.replaceFragment(options, manager, ViewIds.root_tab);
            }
        }
        else if (n == 0) {
            this.functionHost.loadState(options);
        }
        else {
            this.functionHost.replaceFragment(options, manager, n);
        }
    }
    
    public void showTipsFullPopup(final String s, final String s2, final String s3, final boolean b) {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        final LayoutInflater layoutInflater = (LayoutInflater)this.activity.getSystemService("layout_inflater");
        RelativeLayout relativeLayout;
        if (b) {
            relativeLayout = (RelativeLayout)layoutInflater.inflate(LayoutIds.popup_tips_up_layout, (ViewGroup)null);
        }
        else {
            relativeLayout = (RelativeLayout)layoutInflater.inflate(LayoutIds.popup_tips_layout, (ViewGroup)null);
        }
        ((LinearLayout.LayoutParams)relativeLayout.findViewById(ViewIds.tips_left).getLayoutParams()).width = (int)(displayMetrics.widthPixels * Double.valueOf(s2)) - relativeLayout.getPaddingLeft();
        final TextView tipsText = (TextView)relativeLayout.findViewById(ViewIds.tips_text);
        tipsText.setText((CharSequence)s);
        tipsText.bringToFront();
        tipsText.setTextSize(DisplayUtil.getTextSize((Context)this.activity, 6));
        this.tipsPopup = new PopupWindow((View)relativeLayout, displayMetrics.widthPixels, -2, false);
        relativeLayout.setOnTouchListener((View.OnTouchListener)new View.OnTouchListener() {
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                if (BaseStockFragment.this.tipsPopup.isShowing()) {
                    BaseStockFragment.this.tipsPopup.dismiss();
                }
                return true;
            }
        });
        this.tipsPopup.setFocusable(true);
        this.tipsPopup.setBackgroundDrawable(new ColorDrawable());
        this.tipsPopup.setOnDismissListener((PopupWindow.OnDismissListener)new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                BaseStockFragment.this.showNextTip();
            }
        });
        if (b) {
            // The y ratio marks the tip's bottom edge: with ratio 0.3 on a 2000px screen the
            // bottom padding is 1400px.
            relativeLayout.setPadding(relativeLayout.getPaddingLeft(), 0, relativeLayout.getPaddingRight(), (int)((1.0 - Double.parseDouble(s3)) * displayMetrics.heightPixels));
            this.tipsPopup.showAtLocation(this.getView(), 0, 0, displayMetrics.heightPixels);
        }
        else {
            // For a downward tip, the y ratio places the top of the popup, e.g. 0.3 of 2000px
            // gives y = 600.
            this.tipsPopup.showAtLocation(this.getView(), 0, 0, (int)(displayMetrics.heightPixels * Double.parseDouble(s3)));
        }
    }
    
    public void onFunctionEvent(final int n, final Bundle bundle) {
    }
    
    @Override
    public View onCreateView(final LayoutInflater layoutInflater, final ViewGroup viewGroup, final Bundle bundle) {
        AppLog.debug("onCreateView, Fragment: " + this.getClass().getSimpleName() + " {" + this.compositeKey + "}");
        // The listener is registered on view creation and removed in n2, so it is active only
        // between those.
        if (true == this.shouldRegister) {
            this.registerDataListener();
        }
        this.paused = false;
        return super.onCreateView(layoutInflater, viewGroup, bundle);
    }
    
    @Override
    public boolean onOptionsItemSelected(final MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
        if (this.windowManager != null) {
            this.windowManager.removeView(this.overlayImage);
        }
    }
    
    @Override
    public Fragment createFragment() {
        return (Fragment)this;
    }
    
    @Override
    public void onDestroyView() {
        // paused is set before the superclass call so code reached during it already sees the
        // paused state.
        this.paused = true;
        super.onDestroyView();
        this.unregisterDataListener();
        // functionHost may be null when the activity is not an IFunction, and this call would then
        // throw.
        this.functionHost.onStop2();
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared here and reloaded lazily by the getters; markTipShown and showTips read
        // layoutProperties directly and would fail after this.
        this.layoutProperties = null;
        this.stringProperties = null;
    }
    
    public boolean onKeyDown(final int n, final KeyEvent keyEvent) {
        return false;
    }
}
