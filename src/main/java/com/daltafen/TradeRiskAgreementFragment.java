/*
 * Shows a trading risk notice that the user must accept or decline. onCreateView inflates the
 * layout, replaces the action bar with a title-only custom view, then fills in the HTML content
 * and wires the two buttons. Agreeing stores a flag under "IsReadTradeRiskAgreement" and opens the
 * CHARGE screen. Declining asks for confirmation; on yes it saves behaviour data, cancels ad
 * reporting, optionally starts OnFinishService and ends the process.
 */
package com.daltafen;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import app.dialog.DialogHelper;
import app.navigation.BehaviorUtility;
import app.plugin.PluginRegistry;

import com.drateto.function.BaseStockFragment;
import com.drateto.function.FragmentNavigator;
import com.drateto.function.util.OnFinishService;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.EnumSet;
import com.drateto.variable.utility.AppConfigHelper;

import ads.AdReporter;

import java.util.Properties;

/**
 * 交易風險告知
 */
public class TradeRiskAgreementFragment extends BaseStockFragment {

    private View rootView = null;
    private View actionBarView = null;

    private TextView titleView;
    private TextView contentView;
    private Button agreeButton;
    private Button declineButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.trade_risk_agreement, container, false);

        setupActionBar(inflater, container);

        contentView = (TextView) rootView.findViewById(R.id.textView01);

        agreeButton = (Button) rootView.findViewById(R.id.button01);

        declineButton = (Button) rootView.findViewById(R.id.button02);
        // Only the decline label is set in code. The agree button keeps whatever text it already
        // has.
        declineButton.setText("拒絕");

        // setupListeners uses contentView and both buttons, so it must follow the findViewById
        // calls above.
        setupListeners();

        return rootView;
    }

    private void setupActionBar(LayoutInflater inflater, ViewGroup container) {

        actionBarView = inflater.inflate(R.layout.actionbar_normal, container, false);
        actionBarView.setBackgroundResource(R.drawable.bg_title_charge);

        // hide back and other button
        actionBarView.findViewById(R.id.BtnLeft).setVisibility(View.INVISIBLE);
        // The right button is found by tag, not by id. INVISIBLE keeps its space in the layout, so
        // the title stays where it was.
        actionBarView.findViewWithTag("BtnRight").setVisibility(View.INVISIBLE);

        // add title
        titleView = (TextView) actionBarView.findViewById(R.id.headerName);
        // Opaque white in ARGB.
        titleView.setTextColor(0xFFFFFFFF);
        titleView.setText(getString(R.string.usage_permission_descriptionfo_msg_title));

        getActionBar().setDisplayShowCustomEnabled(true);
        getActionBar().setDisplayShowHomeEnabled(false);

        // The action bar's own background is cleared, so only the custom view's bg_title_charge
        // background shows.
        getActionBar().setBackgroundDrawable(null);
        getActionBar().setCustomView(actionBarView);

    }

    private void setupListeners() {

        String contentString = getString(R.string.usage_permission_descriptionfo_msg_content);

        // The content resource is parsed as HTML, so its markup shows as styled text, not raw
        // tags.
        contentView.setText(Html.fromHtml(contentString));

        agreeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final int trueInt = 0x31;
                final byte[] trueFlag = {trueInt};

                // The flag is written as a one-byte array before navigation starts.
                PluginRegistry.FingerConfig.write(activity,
                                                       "IsReadTradeRiskAgreement", trueFlag);

                Bundle configBundle = new Bundle();
                // The CHARGE screen receives Back set to false.
                configBundle.putBoolean("Back", false);

                // The CHARGE screen replaces what is in content_frame, using the activity's
                // support fragment manager rather than a child manager.
                FragmentNavigator.showFragment(
                        getActivity(),
                        getActivity().getSupportFragmentManager(),
                        EnumSet.EventType.CHARGE,
                        configBundle,
                        R.id.content_frame);
            }
        });

        declineButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The dialog texts come from the app's message Properties. A missing key gives
                // null for that text.
                Properties pros = AppConfigHelper.getMessages(activity);
                DialogHelper.createConfirmDialog(activity,
                                                                    pros.getProperty("EXIT_APP_ASK"),
                                                                    pros.getProperty("CONFIRM"),
                                                                    new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {

                                                                            // 儲存使用者行為資訊
                                                                            BehaviorUtility
                                                                                    .getInstance().endSession();
                                                                            BehaviorUtility
                                                                                    .getInstance().saveToDb();

                                                                            // Session data is ended and saved, and ad reporting
                                                                            // is cancelled, before the process is ended below.
                                                                            AdReporter.getInstance().cancel();

                                                                            // The finish service is started only when
                                                                            // CommonInfo.useFinishService is set.
                                                                            if (CommonInfo.useFinishService) {
                                                                                activity.startService(new Intent(activity,
                                                                                                                 OnFinishService.class));
                                                                            }

                                                                            // System.exit(0) ends the process right after
                                                                            // finish. Any cleanup must come before these two
                                                                            // calls.
                                                                            activity.finish();
                                                                            System.exit(0);
                                                                        }

                                                                    },
                                                                    pros.getProperty("CANCEL"),
                                                                    new DialogInterface.OnClickListener() {

                                                                        @Override
                                                                        public void onClick(DialogInterface dialog,
                                                                                            int which) {
                                                                            // Cancel and back-press only dismiss the dialog and
                                                                            // leave the notice on screen.
                                                                            dialog.dismiss();
                                                                        }

                                                                    },
                                                                    new DialogInterface.OnCancelListener() {

                                                                        @Override
                                                                        public void onCancel(DialogInterface dialog) {
                                                                            dialog.dismiss();
                                                                        }
                                                                    }).show();

            }

        });
    }

}
