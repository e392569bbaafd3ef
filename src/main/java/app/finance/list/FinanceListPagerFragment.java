package app.finance.list;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.customlist2.FinanceGridFragment;

public class FinanceListPagerFragment extends FinanceGridFragment {
    @Override
    public void attachToContainer(ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(com.daltafen.R.layout.csc_ssf_fragment_finance_list_manager_grid, container, false);
        pager = ((ViewPager) view.findViewById(com.daltafen.R.id.finance_list_manager_viewpager));
        pagerAdapter = new GridPagerAdapter(activity);
        pagerAdapter.setPageCount(codes == null ? 0 : codes.length);
        pager.setAdapter(pagerAdapter);

        // isPinned (show my stock), then isVisibleFlag (show all), ends the loop on the first pass. Otherwise the last tab equal
        // to key is chosen, and with no match currentPage keeps its earlier value.
        for (int i = 0; codes != null && i < codes.length; i++) {
            if (isPinned) {
                final int index = indexOfMyStock();
                // Without a MyStock tab (-1), the last tab is chosen, e.g. 5 codes gives 4.
                currentPage = index == -1 ? codes.length - 1 : index;
                break;
            } else if (isVisibleFlag) {
                // Selects the index one past the last tab code, e.g. 5 codes gives page 5.
                currentPage = codes.length;
                break;
            } else if (!TextUtils.isEmpty(key) && key.equals(codes[i])) {
                currentPage = i;
            }
        }
        pager.setCurrentItem(currentPage);

        pager.addOnPageChangeListener(pageListener);
    }
}
