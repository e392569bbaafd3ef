/*
 * Shows one URL in a DratetoWebView under a custom action bar that has a back button and a title.
 * readArguments takes the URL and title from the "Param" array in configBundle and strips a
 * "free;" marker, setting isFreeUrl. When the URL is not free and the carrier type is nonzero, a
 * confirm dialog runs before loading, and cancelling leaves the page. SecuritiesWebClient applies
 * the same check to each link opened inside the page. The skipChargeCheck flag lets one confirmed
 * URL through. The back key and the back button step back through the web history before leaving.
 */
package com.drateto.function;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import app.auth.CarrierSession;
import app.prefs2.DebugLog;
import app.dialog.DialogHelper;
import com.drateto.loginflow.FlowManager;
import com.drateto.variable.object.CommonInfo;
import com.drateto.widget.DratetoWebView;

public class SecuritiesWebFragment extends BaseStockFragment implements DratetoWebView.WebViewCallback {
	
    /**
     * Created in onCreateView, then detached, destroyed and set to null in onDestroy.
     */
    protected DratetoWebView webView;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

        //get config value;
        readArguments();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Actionbar for titles, support backward
		getActionBar().show();
		getActionBar().setDisplayShowCustomEnabled(true);
		getActionBar().setDisplayShowHomeEnabled(false);

		getActionBar().setBackgroundDrawable(null);

        View titleView = inflater.inflate(LayoutRes.actionbar_normal, container, false);
        getActionBar().setCustomView(titleView);

        // Falls back to a default notice title when Param gave no title or an empty one.
        String t = title != null && title.length() > 0? title:"訊息通知";
        ((TextView)titleView.findViewWithTag("Text")).setText(t);

        // left button as back
        ((Button)titleView.findViewWithTag("BtnLeft")).setText(layoutProperties.getProperty("BACK"));
        // Only stockIndex 0 gives the back button a transparent selector background.
        if (CommonInfo.stockIndex == 0) {
			((Button)titleView.findViewWithTag("BtnLeft")).setBackgroundResource(DrawableRes.phn_btn_selector_transparent);
		}
        titleView.findViewWithTag("BtnLeft").setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				goBackOrExit();
			}
        });

        // INVISIBLE hides the right button but keeps its layout space, which keeps the title's
        // position.
        View rightButton = titleView.findViewWithTag("BtnRight");
        rightButton.setVisibility(View.INVISIBLE);

        webView = new DratetoWebView(activity);
        webView.setWebViewClient(new SecuritiesWebClient());

        // Build.VERSION.SDK is a String, so it is parsed. The wide viewport is enabled only above
        // API 8.
        int version = Integer.parseInt(Build.VERSION.SDK);
        if (version > 8) {
        	webView.getSettings().setUseWideViewPort(true);
        }

        webView.requestFocus();

        // Both the cancel button and dismissing the dialog switch login type 3 to 1 and leave the
        // page; only OK loads the URL.
        if (!isFreeUrl && CarrierSession.getCarrierType() != 0) {
        	DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
        			layoutProperties.getProperty("MSG_NOTIFICATION"), layoutProperties.getProperty("TO_SAY_CHARGE"),
        			layoutProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			webView.loadUrl(url);
        		}
        	}, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
        		@Override
        		public void onClick(DialogInterface dialog, int which) {
        			if (FlowManager.getInstance().isLoginType(3)) {
        				FlowManager.getInstance().setLoginType(1);
        			}
        			activity.onBackPressed();
        			dialog.dismiss();
        		}
        	},new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    if (FlowManager.getInstance().isLoginType(3)) {
                        FlowManager.getInstance().setLoginType(1);
                    }
                    activity.onBackPressed();
                    dialog.dismiss();
                }
        	}, true).show();
        } else {
        	 webView.loadUrl(url);
        }

        // The web view itself is the fragment's whole content view.
        return webView;

	}

	@Override
    public void onDestroy() {
		super.onDestroy();
		// The view is removed from its parent before destroy, so nothing is still attached when it
		// is destroyed.
		if(webView != null){
			ViewGroup viewGroup = (ViewGroup) webView.getParent();
            if (viewGroup != null) viewGroup.removeView(webView);
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

    @Override
    public void onExternalOpened() {

    }

	protected String title;
	protected String url;
	protected boolean isFreeUrl;
	/**
	 * One-shot flag: the OK button sets it, and every shouldOverrideUrlLoading call clears it at
	 * the end.
	 */
	private boolean skipChargeCheck;
	
	protected void readArguments() {
	    
        // Param[0] is the URL and Param[1] the optional title. For example, "free;abc" (8 chars)
        // becomes url "abc" with isFreeUrl true.
        String[] param = configBundle.getStringArray("Param");
    		
        if (param.length > 0) {
    			url = param[0];
        }

        if (param.length > 1) {
            title = param[1];
        }

        if (url.length() > 5 && url.indexOf("free;") > -1) {
        	url = url.substring(url.indexOf("free;") + "free;".length());
        	isFreeUrl = true;
        }
    }
    
    @Override
    public void openPage(String function, String config) {

    }
    
    @Override
    public void onForwardAccounts(DratetoWebView.ForwardAccountsFunctionId funcId, Object param) {
        
    }
    
    /**
     * 返回:WebView回上一頁，已經是最頂層則離開此頁
     */
    protected void goBackOrExit() {
		//返回
    	boolean b = webView.canGoBack();
    	// Goes back one web page while history exists; otherwise resets login type 3 to 1 and
    	// leaves the fragment.
    	if (true == b) {
    		webView.goBack();
    	} else {
    		if (FlowManager.getInstance().isLoginType(3)) {
				FlowManager.getInstance().setLoginType(1);
			}
    		activity.onBackPressed();
    	}
	}
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	
    	// The back key is consumed here, so the default back handling never runs for it.
    	switch(keyCode){
    		case KeyEvent.KEYCODE_BACK:
    			goBackOrExit();
    			return true;
    	}

		return super.onKeyDown(keyCode, event);
	}

	public class SecuritiesWebClient extends WebViewClient {
    		
		/**
		 * Drops everything up to and including the first "free;", so "xfree;page" becomes "page".
		 */
		private String stripFreePrefix(String url) {
			if (true == isFreeUrl(url)) {
    			return url.substring(url.indexOf("free;")
    					+ "free;".length());
    		}
			
			return url;
		}
		
		private boolean isFreeUrl(String url) {
			// Requires more than 5 chars, so a bare "free;" does not count as free.
			if (url.length() > 5 && url.indexOf("free;") > -1) {
				return true;
			}
			
			return false;
		}
		
    	private boolean handleUrl(final WebView view, String actionUrl) {

    		if (actionUrl.startsWith("intent://")) {
			    try {
			        Intent intent;
			        intent = Intent.parseUri(actionUrl, 0);
			        intent.addCategory(Intent.CATEGORY_BROWSABLE);
			        intent.setComponent(null);
			        intent.setSelector(null);
			        requireActivity().startActivity(intent);
			    } catch (Exception e) {
			        e.printStackTrace();
			    }
			} else {
		    	// The external-link handler runs first, then the web view's own handler. Only if
		    	// both decline does the page load in the view.
		    	boolean done = DratetoWebView.handleExternalLink(activity, actionUrl);
		    	if (!done) 
		    		done = webView.handleUrl(actionUrl);
		    	
		    	if (!done) view.loadUrl(actionUrl);
			}
    		
    		// Always true, so the WebView never continues the original navigation on its own.
    		return true;
    	}
		
		@Override public boolean shouldOverrideUrlLoading(final WebView view, final String url) {			
            DebugLog.log("SecuritiesWebView:" + "MyClient.shouldOverrideUrlLoading() == " + url);

            boolean chargeCheck = false;
            // Prompts only for URLs over 5 chars without "free;", with a nonzero carrier type,
            // when the flag is not set.
            if (url.length() > 5 &&
                    url.indexOf("free;") < 0 && CarrierSession.getCarrierType() != 0 && !skipChargeCheck) {
                chargeCheck = true;
            }

            boolean ret = true;
            // While prompting, the method returns true at once, so nothing loads until OK calls
            // handleUrl.
            if (1 == (chargeCheck?1:0)) {	    // confirm before loading a non-free url
                DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
                        layoutProperties.getProperty("MSG_NOTIFICATION"), layoutProperties.getProperty("TO_SAY_CHARGE"),
                        layoutProperties.getProperty("OK"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        // Set before handleUrl so the nested shouldOverrideUrlLoading call for this
                        // URL skips the prompt.
                        skipChargeCheck = true;
                        handleUrl(view, stripFreePrefix(url));
                    }
                }, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(final DialogInterface dialog, final int which) {
                        dialog.dismiss();
                    }
                }, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(final DialogInterface dialog) {
                        dialog.dismiss();
                    }
                }, true).show();
            } else {
                if (true == isFreeUrl(url)) {
                    String _url = stripFreePrefix(url);
                    DebugLog.log("SecuritiesWebView open url == " + _url);
                    ret = handleUrl(view, _url);
                } else {
                    ret = handleUrl(view, url);
                }
            }
            // Cleared after every call, including right after the dialog is shown, so a
            // confirmation covers at most one later call.
            skipChargeCheck = false;

            return ret;
        }
    }

}
