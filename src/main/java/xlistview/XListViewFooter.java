/*
 * Footer view that inflates the xlistview_footer layout into itself and then works on three
 * children found in it: a content view, a progress view and a hint text. show and hide switch the
 * content's height between wrap-content and zero. setBottomMargin sets the content's bottom
 * margin. setState picks which child is visible and what the hint says.
 */
package xlistview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.function.R;

public class XListViewFooter extends LinearLayout {
    private Context context;
    private View contentView;
    private TextView hintView;
    private View progressView;

    public XListViewFooter(Context paramContext) {
        super(paramContext);
        initViews(paramContext);
    }

    private void initViews(Context paramContext) {
        this.context = paramContext;
        LinearLayout localLinearLayout = (LinearLayout) LayoutInflater.from(paramContext).inflate(R.layout.xlistview_footer, null);
        addView(localLinearLayout);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, giving full width and a height that fits
        // the content.
        localLinearLayout.setLayoutParams(new LinearLayout.LayoutParams(-1, -2));
        this.contentView = localLinearLayout.findViewById(R.id.xlistview_footer_content);
        this.progressView = localLinearLayout.findViewById(R.id.xlistview_footer_progressbar);
        this.hintView = ((TextView) localLinearLayout.findViewById(R.id.xlistview_footer_hint_textview));
    }

    public int getBottomMargin() {
        // The cast needs the content view's params to be LinearLayout.LayoutParams; any other
        // params type throws ClassCastException.
        return ((LinearLayout.LayoutParams) this.contentView.getLayoutParams()).bottomMargin;
    }

    public void hide() {
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        localLayoutParams.height = 0;
        this.contentView.setLayoutParams(localLayoutParams);
    }

    public void setBottomMargin(int paramInt) {
        // Negative margins are ignored, so setBottomMargin(-5) leaves the current margin
        // unchanged.
        if (paramInt < 0) {
            return;
        }
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        localLayoutParams.bottomMargin = paramInt;
        this.contentView.setLayoutParams(localLayoutParams);
    }

    public void setState(int paramInt) {
        // Both children are made invisible first, so each branch below shows only one of them.
        this.hintView.setVisibility(View.INVISIBLE);
        this.progressView.setVisibility(View.INVISIBLE);
        this.hintView.setVisibility(View.INVISIBLE);
        if (paramInt == 1) {
            this.hintView.setVisibility(View.VISIBLE);
            this.hintView.setText(R.string.xlistview_footer_hint_ready);
            return;
        }
        if (paramInt == 2) {
            this.progressView.setVisibility(View.VISIBLE);
            return;
        }
        // Any state other than 1 or 2, such as 0, falls through to the normal hint.
        this.hintView.setVisibility(View.VISIBLE);
        this.hintView.setText(R.string.xlistview_footer_hint_normal);
    }

    public void show() {
        LinearLayout.LayoutParams localLayoutParams = (LinearLayout.LayoutParams) this.contentView.getLayoutParams();
        localLayoutParams.height = -2;
        this.contentView.setLayoutParams(localLayoutParams);
    }
}
