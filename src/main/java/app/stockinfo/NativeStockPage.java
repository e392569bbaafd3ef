/*
 * Serves as a base fragment for native stock sub-pages. It restores group and page positions, mode
 * flags and the current stock from arguments or from saved state, and saves them again on rotation
 * or process death. It also keeps stockItem in step with showItem and routes "S" records with
 * count 0 to onStockChanged. It provides preference helpers that open the encrypted store named by
 * prefName on first use. It can show a local HTML page from the app's files directory in a
 * full-screen popup, which the page closes by sending a goto/back command.
 */
package app.stockinfo;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.JsCallback;
import com.drateto.widget.JsWebView;

import java.util.Properties;

import app.net.Record;
import app.prefs2.EncryptedPreferences;

public class NativeStockPage extends com.drateto.function.BaseStockFragment {
    /**
     * Both positions stay -1 until onCreate runs. There a missing argument or saved value becomes
     * 0.
     */
    protected int groupPos = -1;
    protected int pagePos = -1;
	protected STKItem stockItem;
	protected TextView textView;
	protected View contentView;
	
	// 個股頁面設定 這是放快取檔名稱用的
	public final String prefName = "NativeAfterSP";
	/**
	 * Starts null. Every pref helper below calls openPreferences first when it is still null.
	 */
	protected EncryptedPreferences prefs;
	protected PopupWindow popupWindow;

	/**
	 * Colors are packed ARGB ints, so fully opaque colors show up as negative numbers.
	 */
	protected final int titleColor = -13880779;
	protected final int accentColor = titleColor;
	protected final int backgroundColor = -16184821;
	protected final int sectionColor = -15195867;
	protected final int textColor = -15954993;
	protected final int labelColor = textColor;
	protected final int headerHeight = 30;
	protected final int titleSize = 16;
	protected final int smallTextSize = 12;
	protected final int largeTextSize = 17;
	protected final int lightColor = -1684162;
	protected final int dividerColor = -8946047;
	protected final int gridColor = dividerColor;
	protected final int subtextColor = -8761180;
	protected final int downColor = -5651437;
	protected final int upColor = -43512;
	protected final int greenColor = -16727878;
	protected final int panelColor = -1973791;
	protected final int highlightColor = -20736;
	protected final int borderColor = -5627830;
	
	protected int listTextSize = 12;
	protected boolean autoLoad = true;
	protected boolean newStockDetail = false;
	protected boolean seeMore = false;

	// 子頁共用的無資料提示、標題與語系/設定檔
	protected TextView noDataText;
	protected TextView titleText;
	protected TextView noDataView;
	protected Properties messageProperties;
	protected Properties configProperties;
	protected boolean isLoading = false;
	
	// 用來隱藏PopupWindow
	private final int initialValue = 0;
	/**
	 * Built with Handler(Callback), so it is tied to the looper of the thread that created the
	 * fragment. A dismiss request sent from the web page's callback therefore runs on that thread.
	 */
	private Handler dismissHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(android.os.Message msg) {
			// Only messages whose what equals initialValue are consumed. Others return false and
			// fall through to the Handler's own handleMessage.
			if (msg.what == initialValue) {
				if (popupWindow != null) popupWindow.dismiss();
				return true;
			}
			return false;
		}
	});
	
	@Override 
	public void onResume() {
		super.onResume();
		// layoutProperties is filled from getMessages and stringProperties from getConfig. Each is
		// set only when null, so values already assigned are kept.
		if (layoutProperties == null) 
			layoutProperties = AppConfigHelper.getMessages(activity);
		if (stringProperties == null)
			stringProperties = AppConfigHelper.getConfig(activity);
	}
	
    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        // Saved positions are read back by onCreate2 after restore.
        bundle.putInt("NativeGroupPos", groupPos);
        // The key "PAGE " ends with a space and must match exactly the key read in onCreate.
        bundle.putInt("PAGE ", pagePos);
        bundle.putBoolean("NewStockDetail", newStockDetail);
        bundle.putBoolean("isComposite", true);
        // seeMore is saved so a restored page comes back in the same mode.
        bundle.putBoolean("isSeeMore", seeMore);
        bundle.putParcelable("stkItem", stockItem);
    }
	
    @Override
    public void showItem(STKItem item) {
        super.showItem(item);
        // The field is updated after the superclass call; it is the value onSaveInstanceState will
        // store.
        stockItem = item;
    }
    
	@Override
	protected void onDataReceived(Record rec) { 
		// equals is called on rec.name, so a record must carry a name; any other record is ignored
		// here.
		if (rec.count == 0 && rec.name.equals("S")) {
			onStockChanged();
		}
	}
	
	// 收到代碼為 "S" 且計數為 0 的資料時呼叫, 由子類別覆寫
	protected void onStockChanged() {}
	
	@Override
	public void onActivityCreated(Bundle bundle) {
	    super.onActivityCreated(bundle);
	    if (CommonInfo.defAppIndex == 0 && newStockDetail) {
	        getActionBar().hide();
	    }
        if (newStockDetail) {
            // The parent is notified with request code 101 whenever newStockDetail is set,
            // whatever the app index.
            getParentFragment().onActivityResult(101, 0, null);
        }
	}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments are used only on first creation, so getArguments() must be non-null then.
        // On recreation the bundle saved by onSaveInstanceState takes over.
        if (savedInstanceState == null) {
            groupPos = getArguments().getInt("NativeGroupPos", 0);
            pagePos = getArguments().getInt("PAGE ", 0);
            newStockDetail = getArguments().getBoolean("NewStockDetail", newStockDetail);
            isComposite = getArguments().getBoolean("isComposite", true);
            seeMore = getArguments().getBoolean("isSeeMore", false);
            stockItem = (STKItem) getArguments().getParcelable("stkItem");
        } else {
            groupPos = savedInstanceState.getInt("NativeGroupPos", 0);
            pagePos = savedInstanceState.getInt("PAGE ", 0);
            newStockDetail = savedInstanceState.getBoolean("NewStockDetail", false);
            isComposite = savedInstanceState.getBoolean("isComposite", true);
            seeMore = savedInstanceState.getBoolean("isSeeMore", false);
            stockItem = (STKItem) savedInstanceState.getParcelable("stkItem");
        }
    }
    
	
	protected void openPreferences() {
		prefs = new EncryptedPreferences(activity);
		prefs.openPreferences(prefName);
	}
	
	// 用 Preferences 來存放設定資料
	protected int getPrefInt(String key, int defaultVal) { return getPrefIntCapped(key, defaultVal, 99999); }
	protected void setPrefInt(String key, int value) {
		if (prefs == null) openPreferences();
		prefs.putInt(key, value);
	}
	/**
	 * This differs from getPrefIntCapped only by using >=. With max 10 and a stored 10, this
	 * returns and stores defaultVal, whereas the capped version returns 10.
	 */
	protected int getPrefIntLimited(String key, int defaultVal, int max) {
		if (prefs == null) openPreferences();
		int result = prefs.getInt(key, defaultVal);
		if (result >= max) { result = defaultVal; prefs.putInt(key, result);
	    }
		return result;
	}
	protected int getPrefIntCapped(String key, int defaultVal, int max) {
		if (prefs == null) openPreferences();
		int result = prefs.getInt(key, defaultVal);
		if (result > max) { result = defaultVal; prefs.putInt(key, result);
	    }
		return result;
	}
	protected boolean getPrefBoolean(String key, boolean defaultVal) {
		if (prefs == null) openPreferences();
		return prefs.getBoolean3(key, defaultVal);
	}
	protected void setPrefBoolean(String key, boolean value) {
		if (prefs == null) openPreferences();
		prefs.putBoolean(key, value);
	}
	
	// 渲染 本地端 網頁的 功能
	protected void showLocalWebPage(String path) {
		// Any earlier popup is closed first, so at most one is held in popupWindow.
		if (popupWindow != null) popupWindow.dismiss();
		// contentView is only the initial content here; it is replaced by the web view before the
		// popup is shown.
		popupWindow = new PopupWindow(contentView, -1, -1, true);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		PopupWebView webview = new PopupWebView(activity);
		webview.getSettings().setDomStorageEnabled(true);
		webview.getSettings().setJavaScriptEnabled(true);
		webview.getSettings().setAllowFileAccess(true); 
		webview.setLayoutParams(new RelativeLayout.LayoutParams(-1, -1));
		webview.setFocusable(true);
		try {
			String filesDir = activity.getFilesDir().getPath() + "/web/"; 
			webview.loadUrl("file://" + filesDir + path);
		} catch (Exception e) {
		    e.printStackTrace();
		}
		popupWindow.setContentView(webview);
		// Gravity 0 with offset 0,0 places the full-size popup over the activity's whole window.
		popupWindow.showAtLocation(getActivity().getWindow().getDecorView(), 0, 0, 0);
	}
	
	protected class PopupWebView extends JsWebView {
		public PopupWebView(Context context) {
			super(context);
			setBackgroundColor(-16777216);
			JsCallback jscallback = new JsCallback() {
				@Override
				public boolean validate(org.json.JSONObject param) {
					try {
						// Only {"cmd":"goto","page":"back"} closes the popup; optString's ""
						// default makes missing keys fail the match.
						if (param != null && param.optString("cmd", "").equals("goto") && param.optString("page", "").equals("back")) {
							// The dismissal goes through dismissHandler rather than calling
							// dismiss directly, so it runs on the handler's looper thread.
							dismissHandler.sendEmptyMessage(initialValue);
							return true;
						}
					} catch (Exception e) { e.printStackTrace(); }
					return false;
				}
			};
			attachCallback(activity, jscallback);
		}
	}
}
