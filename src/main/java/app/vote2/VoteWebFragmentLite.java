package app.vote2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.drateto.securities.vote.util.HttpUtility;

import app.vote.ElecVoteFragment;

/**
 * E-voting on the voting service's own web pages (ACCInfo.isVoteWeb): a web view that opens the
 * shareholder login page and keeps the pages it links to inside itself.
 */
public class VoteWebFragmentLite extends ElecVoteFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(activity2);
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient());
		rootView = webView;
		super.onCreateView(inflater, container, savedInstanceState);
		setMenuButtonVisible(false, null);
		bindButtons(false, false);
		webView.loadUrl(HttpUtility.getInstance().getUrl_Tdcc_Web(true));
		return rootView;
	}
}
