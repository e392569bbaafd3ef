package app.vote2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.drateto.securities.object.ACCInfo;
import com.drateto.securities.vote.util.DownloadPDF;
import com.drateto.securities.vote.util.HttpUtility;
import com.drateto.securities.voteweb.DratetoWebViewVote;

import app.ca.ui.WebEventListener;
import app.util.CertHelper;
import app.vote.ElecVoteFragment;

/**
 * E-voting on the voting service's own web pages (ACCInfo.isVoteWeb): the vote web view
 * (DratetoWebViewVote) opens the shareholder login page with the session of the signed login
 * (TDCC001) as its cookie, and answers the page's "mobile" calls: SignPkcs7 is signed with the
 * user's certificate and handed back to the page's function, Logout leaves the page, OpenBrowser
 * and OpenPdf open the address outside it.
 */
public class VoteWebFragmentLite extends ElecVoteFragment implements WebEventListener {

	private DratetoWebViewVote webView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		webView = new DratetoWebViewVote(activity2, null);
		webView.voteListener = this;
		rootView = webView;
		super.onCreateView(inflater, container, savedInstanceState);
		setMenuButtonVisible(false, null);
		bindButtons(false, false);
		// the session as BrowseIssueData sets it: JSESSIONID=<session> unless it already names itself
		String session = HttpUtility.getInstance().getSession();
		if (!session.equals("")) {
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);
			cookieManager.removeSessionCookie();
			cookieManager.setCookie(HttpUtility.getInstance().getUrl_Tdcc_Web(false),
					session.contains("JSESSIONID") ? session + ";" : "JSESSIONID=" + session + ";");
		}
		webView.loadUrl(HttpUtility.getInstance().getUrl_Tdcc_Web(true));
		return rootView;
	}

	/** The page's SignPkcs7: content signed with the user's certificate, handed to the page's function. */
	@Override
	public void setValue(final String content, final String function) {
		final String json = webView.signRequest(activity2,
				CertHelper.loadCert(activity2, ACCInfo.getInstance().getPid(), userInfo.getIdNo()), content);
		webView.post(new Runnable() {
			@Override
			public void run() {
				webView.loadUrl("javascript:" + function + "('" + json + "')");
			}
		});
	}

	/** The page's Logout: back to the screen under this one. */
	@Override
	public void dismissView() {
		webView.post(new Runnable() {
			@Override
			public void run() {
				goBack();
			}
		});
	}

	/** A file of the voting service itself is fetched with the session and opened; any other is not. */
	@Override
	public boolean containsCode(String url) {
		if (!url.startsWith(HttpUtility.getInstance().getUrl_Tdcc_Web(false))) {
			return false;
		}
		new DownloadPDF(activity2, activity2).execute(url);
		return true;
	}

	/** The page's OpenBrowser: the address in the browser the system offers. */
	@Override
	public void selectItem(final String url) {
		webView.post(new Runnable() {
			@Override
			public void run() {
				openInfoBrowser(url, "", true);
			}
		});
	}

	/** The page could not be loaded: e-voting starts again from its first screen (a new login). */
	@Override
	public void reloadData() {
		requestLogin();
	}

	@Override
	public WebResourceResponse interceptRequest(WebView view, WebResourceRequest request) {
		return null;
	}
}
