/*
 * Builds the paged view for the grid list mode. It inflates the layout, sizes the pager adapter to
 * the number of codes, and opens the page whose code equals key.
 */
package app.finance.list;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import app.customlist2.StockListFragment;

public class FinanceListGridFragment extends StockListFragment {
    @Override
    public void attachToContainer(ViewGroup container) {
        view = LayoutInflater.from(activity).inflate(com.daltafen.R.layout.csc_ssf_fragment_finance_list_manager_grid, container, false);
        viewPager = ((ViewPager) view.findViewById(com.daltafen.R.id.finance_list_manager_viewpager));
        pagerAdapter = new DiagramPagerAdapter(activity);
        pagerAdapter.setCount(codes == null ? 0 : codes.length);
        viewPager.setAdapter(pagerAdapter);
        // A pinned list always targets the "MyStock" code.
        if (isPinned) {
            key = "MyStock";
        }

        if (key != null) {
            int positionToSelect = 0;
            // The last matching code wins; with no match or no codes, the first page is shown.
            for (int i = 0; codes != null && i < codes.length; i++) {
                if (key.equals(codes[i])) {
                    positionToSelect = i;
                }
            }
            viewPager.setCurrentItem(positionToSelect);
        }

        // The listener is added after the start page is set, so that initial selection does not
        // reach it.
        viewPager.addOnPageChangeListener(pageChangeListener);
    }
}
