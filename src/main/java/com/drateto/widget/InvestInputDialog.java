package com.drateto.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.invest.InvestProductDataObject;

/**
 * The investment calculator's edit dialog: the product's amount and cost price in two fields,
 * filled from the product. Confirm hands the two texts to the {@link EditConfirmListener}, which
 * recomputes the row and dismisses the dialog; an empty field keeps the dialog open.
 */
public class InvestInputDialog extends Dialog {

    public interface EditConfirmListener {
        void onConfirm(String amount, String price);
    }

    private final EditText amountInput;
    private final EditText priceInput;
    private final TextView titleView;
    private EditConfirmListener listener;

    public InvestInputDialog(Context context) {
        super(context, StyleId.DratetoDialogStyle);
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFF2B2B2B);
        root.setPadding(pad, pad, pad, pad);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        amountInput = new EditText(context);
        amountInput.setInputType(InputType.TYPE_CLASS_NUMBER);
        amountInput.setTextColor(Color.WHITE);
        amountInput.setHint(AppConfigHelper.getMessages(context).getProperty("INVESTCALCULATING_AMOUNT", "股數"));
        root.addView(amountInput);
        priceInput = new EditText(context);
        priceInput.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        priceInput.setTextColor(Color.WHITE);
        priceInput.setHint(AppConfigHelper.getMessages(context).getProperty("INVESTCALCULATING_PRICE", "成本價"));
        root.addView(priceInput);
        LinearLayout buttons = new LinearLayout(context);
        Button cancel = new Button(context);
        cancel.setText(AppConfigHelper.getMessages(context).getProperty("CANCEL", "取消"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button confirm = new Button(context);
        confirm.setText(AppConfigHelper.getMessages(context).getProperty("CONFIRM", "確定"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String amount = amountInput.getText().toString().trim();
                String price = priceInput.getText().toString().trim();
                if (TextUtils.isEmpty(amount) || TextUtils.isEmpty(price)) {
                    return;
                }
                if (listener != null) {
                    listener.onConfirm(amount, price);
                } else {
                    dismiss();
                }
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(confirm, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        root.addView(buttons);
        setContentView(root);
    }

    /** Fills the title and the two fields from the product. */
    public void init(Activity activity, InvestProductDataObject product) {
        if (product == null) {
            return;
        }
        titleView.setText(product.getProductName());
        amountInput.setText(product.getStockAmount());
        priceInput.setText(product.getCostPrice());
    }

    public void setProduct(Activity activity, InvestProductDataObject product) {
        init(activity, product);
    }

    public void setOnConfirmListener(EditConfirmListener listener) {
        this.listener = listener;
    }

    public void setOnEditConfirmListener(EditConfirmListener listener) {
        this.listener = listener;
    }
}
