/*
 * Shows the web page named by the "Url" entry of configBundle in a WebView under a custom action
 * bar, and treats any page link containing '$' as a command of the form $NAME(arg,arg,...).
 * UrlInterceptClient cuts the URL from its first '$' and passes it to handleScheme, which matches
 * the name against StrList and runs a stock query, a back step, an info dialog or a URL load.
 * Stock replies arrive on a Listener and go to messageHandler as message 1, which builds a
 * BottomWarrantDialog with actions for the stock. Before a URL is loaded on a non-zero carrier
 * type without Wi-Fi, the user is asked to accept charges unless the URL carries "free;".
 */
package com.drateto.function;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.auth.CarrierSession;
import app.dialog.DialogHelper;
import app.net.Listener;
import app.net.TelegramResponse;
import app.plugin.PluginRegistry;
import app.telegram.QueryBuilder;
import app.navigation.BrokerWebViewClient;

import com.drateto.telegram.parser.ParserTelegram;
import com.drateto.telegram.publish.PublishTelegram;
import com.drateto.variable.object.STKItem;
import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.variable.utility.DisplayUtil;
import com.drateto.variable.utility.ToastUtil;
import com.drateto.widget.BottomWarrantDialog;
import com.drateto.widget.DratetoActionBarButton;
import com.drateto.widget.DratetoTextView;
import com.drateto.widget.DratetoWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

public class CooperationAreaDetail extends BaseStockFragment
{
    /**
     * Command names for handleScheme. valueOf must match the text before '(' exactly, leading '$'
     * included. Only $STOCK, $UPPAGE, $INFO and $URL have cases; the other names fall to default
     * and are still reported as handled.
     */
    private enum StrList
    {
    	$SO, $SY, $FO, $GO, $EO, $STOCK, $UPPAGE, $INFO,$URL
    }
    
    private DratetoWebView webView;
    private String fileBaseUrl;
    private final int defaultMode = 1;
    /**
     * When false, the stock dialog's actions are bound with clicks disabled.
     */
    private boolean menuEnabled = true;
    /**
     * Screen height in inches divided by heightDivisor; set in onCreateView and given to each
     * BottomWarrantDialog.
     */
    private float heightRatio;
    private final float heightDivisor = 3.0f;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
	super.onCreate(savedInstanceState);

	File dir = activity.getFilesDir();
	fileBaseUrl = "file://" + dir.getPath() + "/";
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
    	DisplayMetrics m = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(m);
    	// density*160 is pixels per inch, so this is height in inches over 3; e.g. 1920 px at
    	// density 3.0 gives 1920/480 = 4.0, then 4.0/3 ≈ 1.33.
    	heightRatio = (m.heightPixels / (m.density * 160)) / heightDivisor;
    	
    	// Both property sets must be loaded here, before the action bar and every later dialog
    	// read their texts.
    	stringProperties = AppConfigHelper.getConfig(activity);
    	
    	layoutProperties = AppConfigHelper.getMessages(activity);
		
    	// 從資源檔取得自訂義的 ActionBar (按鈕與標題)
    	View view = inflater.inflate(R.layout.actionbar_style_simple, container, false);
		
		// 左邊 ActionBar 按鈕
		DratetoActionBarButton btnLeft = (DratetoActionBarButton) view.findViewById(R.id.actionbar_left);
		btnLeft.setText(layoutProperties.getProperty("BACK", ""));
		
		btnLeft.setOnClickListener(new View.OnClickListener()
	    {
			@Override
			public void onClick(View v) 
			{
				// The back button leaves the fragment; it does not step back in the web history,
				// which $UPPAGE does.
				getFragmentManager().popBackStack();
			}
		});
		
		// 設置 ActionBar 標題
		DratetoTextView textView = (DratetoTextView) view.findViewById(R.id.actionbar_title);
		
		textView.setTextSize(DisplayUtil.scaleTextSize(activity, 20));
		textView.setGravity(Gravity.CENTER);
		textView.setText(configBundle.getString("Title"));
	
		// 16 is ActionBar.DISPLAY_SHOW_CUSTOM, so only the custom view set below is shown.
		getActionBar().setDisplayOptions(16);
		getActionBar().setCustomView(view);
		functionHost.setCancelable(false);
		
		webView = new DratetoWebView(activity);
		webView.getSettings().setJavaScriptEnabled(true);
		// Without this client, '$' command links would be loaded as ordinary URLs.
		webView.setWebViewClient(new UrlInterceptClient(webView));
		webView.loadUrl(configBundle.getString("Url"));
	    
	    return webView;
    }

    @Override
    public void onDestroy() 
    {
	super.onDestroy();
	
	// The view is detached and destroyed once, and then nulled so a repeated call does nothing.
	if(webView != null)
	{
	    ViewGroup parentView = (ViewGroup) webView.getParent();
	    if(parentView != null)
		parentView.removeView(webView);
	    
	    webView.removeAllViews();
	    webView.destroy();
	    webView = null;
	}
    }

    private void loadUrlWithCharge(final String url)
    {
	boolean hasFree = false;
	String newUrl = url;
	
	if(newUrl.length() > 5 && newUrl.contains("free;"))
	{
	    newUrl = newUrl.substring(newUrl.indexOf("free;") + 5);
	    hasFree = true;
	}
	
	int carrierType = CarrierSession.getCarrierType();
	    	    
	// Prompt only when the URL is not free, carrier type is non-zero and Wi-Fi is off; OK loads
	// url unchanged, Cancel only dismisses.
	if( !hasFree && carrierType != 0 && !isWifiConnected() )
	{
	    DialogHelper.createConfirmDialog(activity, android.R.drawable.ic_dialog_alert,
		    layoutProperties.getProperty("MSG_NOTIFICATION"), layoutProperties
			    .getProperty("TO_SAY_CHARGE"), layoutProperties
			    .getProperty("OK"),
		    new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			    webView.loadUrl(url);
			}
		    }, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
			    dialog.dismiss();
			}
		    }, true).show();
	}
	else
	{
	    webView.loadUrl(newUrl);
	}
    }

    /**
     * Returns true whenever a known command ran, which tells the WebView not to load the URL
     * itself. It returns false for text not starting with '$', a missing '(' or a ')' before '(',
     * or an unknown name.
     */
    private boolean handleScheme(String scheme, final WebView view)
    {
        if (scheme.charAt(0) == '$')
        {
            if (scheme.indexOf("(") < 0 || scheme.lastIndexOf(")") < scheme.indexOf("("))
                return false;

            // E.g. "$INFO(Hi,Text)" gives method "$INFO" and argument "Hi,Text".
            String method = scheme.substring(0, scheme.indexOf("("));

            String argument = scheme.substring(scheme.indexOf("(") + 1, scheme.lastIndexOf(")"));
            // A positive limit keeps trailing empty pieces, up to 50. The cases read args by
            // position: $STOCK needs 1, $INFO 2 and $URL 4.
            final String[] args = argument.split(",", 50);

            StrList command;
            try
            {
                // An unknown name throws here; returning false lets the page load the URL
                // normally.
                command = StrList.valueOf(method);
            }
            catch (IllegalArgumentException e)
            {
                return false;
            }

            switch (command)
            {
            case $STOCK:
                //个股资料查询
                Listener listener = new Listener()
				{
					@Override
					public void onMessage(TelegramResponse response)
					{
						if (response.errorCode == 0 && response.resultCode == 0)
			            {
			                ArrayList<STKItem> stkitemList = ParserTelegram.parse(
			                        ParserTelegram.ParserType.QUERY, AppConfigHelper.copyAll(response.rawData)).items;

			                // Only the first parsed item is used; a null list is sent on as a null
			                // stock, which messageHandler reports as an error.
			                STKItem stkItem = (stkitemList == null) ? null : stkitemList.get( 0 );
			                
			                // The dialog work moves to messageHandler, not the network callback.
			                messageHandler.obtainMessage(1, stkItem).sendToTarget();
			            }
			            else
			            {
			                ToastUtil.show(activity, response.message);
			                functionHost.dismissProgressDialog();
			            }
					}

					@Override
					public void onDisconnect()
					{
						ToastUtil.show(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
		                functionHost.dismissProgressDialog();
					}
            	};
            	
            	handleResultCode(PublishTelegram.getInstance().sendStockQuery(
                    		PublishTelegram.getInstance().getExchangeServiceType(args[0], true), 
                    		QueryBuilder.getInstance().buildDefaultStockQuery(args[0]), 
                    		listener));
                break;

            case $UPPAGE:
                //上页面
        	if (view.canGoBack())
        	{
        	    // Without history this does nothing.
        	    view.goBack();
        	}
        	break;
            	
            case $INFO:
            {
                //讯息对话窗
        	Bundle b = new Bundle();
        	// $INFO(title,message).
        	b.putString("title", args[0]);
        	b.putString("message", args[1]);

        	DialogHelper.createInfoDialog(activity, b, new DialogInterface.OnClickListener() {
        	    @Override
        	    public void onClick(DialogInterface dialog, int which)
        	    {
        		dialog.dismiss();
        	    }
        	}).show();
        	break;
            }
            	
            case $URL:
                //连结新网站
        	String title = null;
        	
        	try
		{
        	    // args[2] is URL-decoded as UTF-8; if decoding fails the title falls back to "".
        	    title = URLDecoder.decode(args[2], "UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
		    e.printStackTrace();
		}
		
		if (title == null)
		    title = "";
		
		// $URL(flag,group,title,url): flag "Y" opens the URL through a "ShowWebUrl" event; any
		// other flag loads it in this WebView through loadUrlWithCharge.
		if(args[0].equalsIgnoreCase("Y"))
		{
		    // Here the marker only skips the prompt; args[3] is passed on as it is, marker
		    // included.
		    boolean hasFree = args[3].length() > 5 && args[3].contains("free;");
		    int carrierType = CarrierSession.getCarrierType();
		    
		    if( !hasFree && carrierType != 0 && !isWifiConnected() )
		    {
			String[] _info = new String[] { args[3], title };
			
			DialogHelper.createConfirmDialog(activity,
							    android.R.drawable.ic_dialog_alert, layoutProperties
								    .getProperty("MSG_NOTIFICATION"), layoutProperties
								    .getProperty("TO_SAY_CHARGE"), layoutProperties
								    .getProperty("OK"),
			    new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					Bundle b = new Bundle();
					b.putString("webviewtitle", _info[1]);
					b.putString("webviewrul", _info[0]);
					
				    // The confirmed path sends the same bundle as the direct path but without
				    // "webviewonlyrul".
				    sendEventManagerEvent("ShowWebUrl", b);
				}
			    }, layoutProperties.getProperty("CANCEL"), new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
				    dialog.dismiss();
				}
			    }, true).show();
        		}
        		else
        		{
        		    String[] _info = new String[] { args[3], title };
                    Bundle b = new Bundle();
                    b.putString("webviewtitle", _info[1]);
                    b.putString("webviewrul", _info[0]);
                    b.putBoolean("webviewonlyrul", true);
                    
                    sendEventManagerEvent("ShowWebUrl", b);
                }
		}
		else
		{
		    //群组 2、3 无额外处理
		    if(true == args[1].equalsIgnoreCase("2"))
		    {
		    }
		    else if(args[1].equalsIgnoreCase("3"))
		    {
		    }
		    
		    loadUrlWithCharge(args[3]);
		}
        	
        	break;

            default:
        	break;
            }

            return true;
        }
        else
            return false;
    }
    
    private class UrlInterceptClient extends BrokerWebViewClient
    {
		public UrlInterceptClient(WebView webview)
		{
			super(webview);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url)
		{	
		    if(null != url && url.contains("$"))
		    {
		    	String scheme = url.substring(url.indexOf("$"), url.length());
		    	
		    	return CooperationAreaDetail.this.handleScheme(scheme, CooperationAreaDetail.this.webView);
		    }
		    else
		    {
		    	return false;
		    }
		}
	}
    
    private boolean isWifiConnected() 
    {
    	// Returns false when there is no active network, so the charge prompt is shown.
    	ConnectivityManager con = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = con.getActiveNetworkInfo();
		boolean isWiFi = false;
		
		if (activeNetwork!=null && ConnectivityManager.TYPE_WIFI == activeNetwork.getType())
			isWiFi = true;
		
		return isWiFi;
	}
    
    private Handler messageHandler = new Handler(new Handler.Callback()
    {
	@Override
	public boolean handleMessage(Message msg)
	{
	    switch (msg.what)
	    {
	    case 1:
		final STKItem stock = (STKItem) msg.obj;
		
		// A stock missing its market type or type is treated as an error. Its own error text is
		// shown if present; otherwise the ERROR_ITEM message is used.
		if (stock == null || stock.error != null  || stock.marketType == null || stock.type == null)
		    {
		    	if (stock != null && stock.error != null)
		    	{
		    		DialogHelper.createAlert(activity, stock.error).show();
		    	}
		    	else
		    	{
		    		DialogHelper.createAlert(activity, layoutProperties.getProperty("ERROR_ITEM")).show();
		    	}
		    }
		else
		{
		    String[] args = new String[] { stock.code, stock.name, stock.marketType };
		    // Tradability selects the action set: tradable stocks get two extra buttons that call
		    // performAction with 2 or 3 and then close the dialog.
		    boolean enableCrossMarketTrade = PluginRegistry.stockActionHandler.isTradable(stock);
		    
		    //创建dialog
		    final BottomWarrantDialog dialog = new BottomWarrantDialog(activity, args,
			    enableCrossMarketTrade);	
		    
		    dialog.setHeightRatio(heightRatio);
		    
		    StockItemActionBinder binder = new StockItemActionBinder(activity, functionHost, webView);
		    
		    if (!menuEnabled)
		    {
			binder.setClickEnabled(false);
		    }
		    
		    if (enableCrossMarketTrade)
		    {
			binder.setupActions(dialog, stock.name, stock.code, stock.marketType, new View.OnClickListener()
                        {
			    
			    @Override
			    public void onClick(View v)
			    {
				PluginRegistry.stockActionHandler.performAction(activity, stock, 2, stock.deal, false);
			    
				dialog.dismiss();
			    }
                        }, new View.OnClickListener()
                        {
                            
                            @Override
                            public void onClick(View v)
                            {
				PluginRegistry.stockActionHandler.performAction(activity, stock, 3, stock.deal, false);
                                
                                dialog.dismiss();
                            }
                        });
		    }
		    else
		    {
			binder.setupItemActions(dialog, stock.name, stock.code, stock.marketType);
		    }
		    
		    dialog.showDialog();
		}
		break;

	    default:
		// Returning false lets the Handler's own handleMessage process the message.
		return false;
	    }
	    return true;
	}
    });

   

}
