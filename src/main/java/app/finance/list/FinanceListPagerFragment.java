package app.finance.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.customlist2.FinanceGridFragment;

public class FinanceListPagerFragment extends FinanceGridFragment {
    @Override
    public void attachToContainer(ViewGroup container) {
        view = LayoutInflater.from(context).inflate(com.daltafen.R.layout.csc_ssf_fragment_finance_list_manager_grid, container, false);
        pager = ((ViewPager) view.findViewById(com.daltafen.R.id.finance_list_manager_viewpager));
        pagerAdapter = new GridPagerAdapter(context);
        pagerAdapter.setPageCount(this.tabCodes == null ? 0 : this.tabCodes.length);
        pager.setAdapter(pagerAdapter);

        // showMyStock, then showAll, ends the loop on the first pass. Otherwise the last tab equal
        // to selectedCode is chosen, and with no match currentPage keeps its earlier value.
        for (int i = 0; i < this.tabCodes.length; i++) {
            if (this.showMyStock) {
                final int index = findMyStockIndex();
                // Without a MyStock tab (-1), the last tab is chosen, e.g. 5 codes gives 4.
                currentPage = index == -1 ? this.tabCodes.length - 1 : index;
                break;
            } else if (this.showAll) {
                // Selects the index one past the last tab code, e.g. 5 codes gives page 5.
                currentPage = this.tabCodes.length;
                break;
            } else if (!TextUtils.isEmpty(selectedCode) && selectedCode.equals(this.tabCodes[i])) {
                currentPage = i;
            }
        }
        pager.setCurrentItem(currentPage);

        pager.addOnPageChangeListener(pageListener);
    }
}
