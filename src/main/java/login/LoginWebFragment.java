package login;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.BaseStockFragment;

/**
 * The login page that the login server answers with (LoginManager, message 56003): its HTML
 * ("WebContent") is shown in a web view, with the server's message ("ErrorMsg") above it when
 * there is one. Either may be null.
 */
public class LoginWebFragment extends BaseStockFragment {
    private WebView webView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LinearLayout rootView = new LinearLayout(activity);
        rootView.setOrientation(LinearLayout.VERTICAL);
        rootView.setBackgroundColor(Color.BLACK);

        String errorMessage = configBundle != null ? configBundle.getString("ErrorMsg") : null;
        if (!TextUtils.isEmpty(errorMessage)) {
            TextView errorView = new TextView(activity);
            errorView.setTextColor(Color.WHITE);
            errorView.setText(errorMessage);
            rootView.addView(errorView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        webView = new WebView(activity);
        String content = configBundle != null ? configBundle.getString("WebContent") : null;
        webView.loadDataWithBaseURL(null, content != null ? content : "", "text/html", "UTF-8", null);
        rootView.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        return rootView;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
