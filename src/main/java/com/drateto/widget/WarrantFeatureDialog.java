/*
 * Builds a dialog of trade actions for one warrant: buy, sell, up to four option buttons, and a
 * close button. The constructor only stores the context. setup inflates the layout, picks which
 * name is shown, sizes the texts and wires each button to a forwarding click handler, and it must
 * run before the dialog is shown. The setter methods store the callbacks that those handlers read
 * when a button is clicked, so they may be called before or after setup.
 */
package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.drateto.variable.utility.DisplayUtil;

public class WarrantFeatureDialog extends Dialog {

    private String warrantCode;

    private String warrantName;

    private String warrantSymbol;

    private String warrantAlias;

    private TextView warrantNameView;

    private TextView titleView;

    private Button buyButton;

    private Button sellButton;

    private Button option1Button;

    private Button option2Button;

    private Button option3Button;

    private Button option4Button;

    private Button closeButton;
    /**
     * setup casts this to Activity for pixel conversion, so the dialog must be created with an
     * Activity.
     */
    private Context context;

    private View.OnClickListener buyListener;

    private View.OnClickListener sellListener;

    private View.OnClickListener option1Listener;

    private View.OnClickListener option2Listener;

    private View.OnClickListener option3Listener;

    private View.OnClickListener option4Listener;

    public WarrantFeatureDialog(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * param needs at least four entries, in this order: code, name, symbol, alias. option 0 shows
     * the name and option 1 the alias; any other value leaves the name view as the layout defines
     * it.
     */
    public void setup(int option, String[] param, boolean isWithStraddle) {
        // Has to precede setContentView, because features cannot be requested after content is
        // added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutId.dialog_warrant_feature);

        warrantCode = param[0];
        warrantName = param[1];
        warrantSymbol = param[2];
        warrantAlias = param[3];

        warrantNameView = (TextView) this.findViewById(IdRes.text_warrant_name);
        titleView = (TextView) this.findViewById(IdRes.title_text);
        buyButton = (Button) this.findViewById(IdRes.title_button_buy);
        sellButton = (Button) this.findViewById(IdRes.title_button_sell);
        this.findViewById(IdRes.trade_function);
        option1Button = (Button) this.findViewById(IdRes.button01);
        option2Button = (Button) this.findViewById(IdRes.button02);
        option3Button = (Button) this.findViewById(IdRes.button03);
        option4Button = (Button) this.findViewById(IdRes.button04);
        closeButton = (Button) this.findViewById(IdRes.button05);

        if (option == 0) {
            warrantNameView.setText(warrantName);
        } else if (option == 1) {
            warrantNameView.setText(warrantAlias);
        }

        // These sizes are already pixel values, hence COMPLEX_UNIT_PX below. The buy and sell
        // buttons keep the layout's own text size.
        int titleTextSize = (int) DisplayUtil.toPixelSize((Activity) context, 20);
        int buttonTextSize = (int) DisplayUtil.toPixelSize((Activity) context, 18);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        warrantNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        option1Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        option2Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        option3Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        option4Button.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);
        closeButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, buttonTextSize);

        // The handler reads buyListener at click time, not when it is wired, so a later
        // setBuyListener call still takes effect.
        buyButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                buyListener.onClick(v);
            }
        });

        sellButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                sellListener.onClick(v);
            }
        });

        option1Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                option1Listener.onClick(v);
            }
        });

        option2Button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                option2Listener.onClick(v);
            }
        });

        // Without straddle, the third and fourth options are set to GONE, so they take no space
        // and get no click handler.
        if (isWithStraddle) {
            option3Button.setVisibility(View.VISIBLE);
            option4Button.setVisibility(View.VISIBLE);

            option3Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    option3Listener.onClick(v);
                }
            });

            option4Button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    option4Listener.onClick(v);
                }
            });
        } else {
            option3Button.setVisibility(View.GONE);
            option4Button.setVisibility(View.GONE);
        }

        // Close needs no callback; it only dismisses the dialog.
        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    public void setOption1Listener(View.OnClickListener listener) {
        option1Listener = listener;
    }

    public void setOption4Listener(View.OnClickListener listener) {
        option4Listener = listener;
    }

    public void setOption2Listener(View.OnClickListener listener) {
        option2Listener = listener;
    }

    public void setBuyListener(View.OnClickListener listener) {
        buyListener = listener;
    }

    public void setSellListener(View.OnClickListener listener) {
        sellListener = listener;
    }

    /**
     * This listener is reached only when setup ran with straddle enabled; otherwise the third
     * button is hidden and never wired.
     */
    public void setOption3Listener(View.OnClickListener listener) {
        option3Listener = listener;
    }
}
