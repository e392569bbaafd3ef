/*
 * Shows one financial detail page for a stock inside an inflated LinearLayout. The page class is
 * picked from the type string in configBundle and built with its idcode. While the page is shown,
 * the side menu and the action bar are turned off. The page loads its data on every resume. On a
 * configuration change the page is thrown away and rebuilt from the same bundle, with the
 * chip-trend page's position carried over through that bundle. A close button inside the page
 * (when it has one) and the back key both pop this fragment, and leaving the view turns a
 * landscape request back into portrait.
 */
package com.drateto.function;

import app.settings.LayoutIds;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.drateto.variable.utility.AppConfigHelper;
import com.drateto.widget.DratetoButton;

public class FinancialStatementFrame extends BaseStockFragment {
    /**
     * The current page; it is replaced in both onCreateView and onConfigurationChanged, and
     * onResume calls loadData on it, so it must be set before the first resume.
     */
    private BaseFinancialFrame detailPage;
    private final String frameName = "NativeAfterDetailFrame";
    private final boolean debugEnabled = false;
    private View rootView = null;

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, including a return from the back stack, so the page shows fresh
        // data rather than what it held when it was hidden.
        detailPage.loadData();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.getActionBar() != null)
            this.getActionBar().hide();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both property sets are loaded here, before onCreateView runs, so they are ready when the
        // view is built.
        this.layoutProperties = AppConfigHelper.getMessages(activity);
        this.stringProperties = AppConfigHelper.getConfig(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                          Bundle savedInstanceState) {
        // Turns off the side menu and hides the action bar so the page fills the screen;
        // onActivityCreated hides the bar again behind a null check.
        functionHost.setMenuEnabled(false);
        getActionBar().hide();
        View view = inflater.inflate(LayoutIds.native_after_dialog_fragment, container, false);
        detailPage = null;
        // type must match one of the eight strings below, because the chosen page's view is used
        // right after; only the chip-trend page also receives configBundle itself.
        String fType = configBundle.getString("type");
        String idcode = configBundle.getString("idcode");
        if (fType.equals("Stockinfo_financial_monthincome")) {
            detailPage = new MonthlyIncomeFragment(activity, idcode);
        }else if (fType.equals("Stockinfo_financial_income_statement")) {
            detailPage = new IncomeStatementPage(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_balance_sheet")) {
            detailPage = new BalanceSheetFrame(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_cashflow_sheet")) {
            detailPage = new CashFlowTable(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_profitablity")) {
            detailPage = new ProfitabilityPage(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_solvency")) {
            detailPage = new FinancialRatioFragment(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_management_capacity")) {
            detailPage = new FinanceManageTable(activity, idcode);
        } else if (fType.equals("Stockinfo_financial_cm_chip_trend")) {
            detailPage = new CmChipTrendPage(activity, idcode, configBundle);
        }
        View contentView = detailPage.getView();
        // MATCH_PARENT in both directions makes the page fill the inflated root, which is cast to
        // LinearLayout when the page view is added.
        contentView.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));

        ((LinearLayout)view).addView(contentView);
        // The close button is looked up in the page's own layout; a page without it can still be
        // left with the back key.
        DratetoButton btn = (DratetoButton) contentView.findViewById(ViewIds.BtnRight);
        if (btn != null) {
            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getFragmentManager().popBackStack();
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Only a landscape request is reset to portrait; any other requested orientation is left
        // as it is.
        if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // scrollY is removed before the null check, so a saved scroll offset is cleared on every
        // configuration change, even when no view exists.
        View mainView = getView();
        //清除保存的scrollY
        configBundle.remove("scrollY");

        if (mainView == null)
            return;

        if (mainView instanceof LinearLayout) {
            // Copies the chip-trend page's main index name, sub index and first visible row into
            // configBundle before the page is dropped; the replacement page is built with that
            // same bundle.
            if (detailPage instanceof CmChipTrendPage) {
                CmChipTrendPage page = (CmChipTrendPage)detailPage;
                configBundle.putString("mainName", page.getMainIndexName());
                configBundle.putInt("sunType", page.getSubIndex());
                configBundle.putInt("FirstPos", page.getFirstVisiblePosition());
            }
            LinearLayout v = (LinearLayout) mainView;
            // Nothing from the old page is reused: its view is removed and a new page is built
            // from type and idcode, exactly as onCreateView does.
            v.removeAllViews();
            if (detailPage != null)
                detailPage = null;

            String fType = configBundle.getString("type");
            String idcode = configBundle.getString("idcode");
            if (fType.equals("Stockinfo_financial_monthincome")) {
                detailPage = new MonthlyIncomeFragment(activity, idcode);
            }else if (fType.equals("Stockinfo_financial_income_statement")) {
                detailPage = new IncomeStatementPage(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_balance_sheet")) {
                detailPage = new BalanceSheetFrame(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_cashflow_sheet")) {
                detailPage = new CashFlowTable(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_profitablity")) {
                detailPage = new ProfitabilityPage(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_solvency")) {
                detailPage = new FinancialRatioFragment(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_management_capacity")) {
                detailPage = new FinanceManageTable(activity, idcode);
            } else if (fType.equals("Stockinfo_financial_cm_chip_trend")) {
                detailPage = new CmChipTrendPage(activity, idcode, configBundle);
            }
            View contentView = detailPage.getView();
            contentView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            //防止衝突
            if (contentView.getParent() != null)
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            // addView throws IllegalStateException for a view that still has a parent, which is
            // why the view is detached just above.
            v.addView(contentView);
            // Loads data right away, because no resume follows a configuration change that the
            // fragment handles in place, and the new page would otherwise stay empty.
            detailPage.loadData();
            DratetoButton btn = (DratetoButton) contentView.findViewById(ViewIds.BtnRight);
            if (btn != null) {
                btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getFragmentManager().popBackStack();
                    }
                });
            }

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                getFragmentManager().popBackStack();
                break;

        }
        // true is returned for every key code, back or not, so each key press is reported as
        // handled.
        return true;
    }
}
