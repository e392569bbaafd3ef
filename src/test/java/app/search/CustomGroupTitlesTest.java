package app.search;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.customlist.CustomListService;
import app.customlist.CustomStockStore;
import app.customview.CustomView;

import com.daltafen.MyDrateto;
import com.drateto.function.R;
import com.drateto.variable.object.IFunction;
import com.drateto.variable.object.portfolio.CustomStockData;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

/**
 * The search pop-up's custom-group tabs, with group-name editing on, when the stored names list
 * only the first group (a second group not yet renamed): the first tab takes its stored name, the
 * second the short default title.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomGroupTitlesTest {

    /** Two custom groups (自選群組1, 自選群組2); the stored names hold only group 1's ("長線"). */
    private static IFunction function() {
        CustomStockData data = new CustomStockData();
        data.setGroupName("name1:%E9%95%B7%E7%B7%9A");
        Bundle names = new Bundle();
        names.putString("1", "自選群組1");
        names.putString("2", "自選群組2");
        Object model = Proxy.newProxyInstance(CustomStockStore.class.getClassLoader(), new Class<?>[]{CustomStockStore.class}, (p, m, a) ->
                m.getName().equals("getStockData") ? data : m.getName().equals("getGroupBundle") ? new Bundle() : m.getName().equals("isGroupEditable") ? true : null);
        Object presenter = Proxy.newProxyInstance(CustomListService.class.getClassLoader(), new Class<?>[]{CustomListService.class}, (p, m, a) ->
                m.getName().equals("getListBundle") ? names : m.getName().equals("getListNames") ? new ArrayList<>(Arrays.asList("1", "2")) : null);
        return (IFunction) Proxy.newProxyInstance(IFunction.class.getClassLoader(), new Class<?>[]{IFunction.class}, (p, m, a) ->
                m.getName().equals("getModel") ? model : m.getName().equals("getPresenter") ? presenter : m.getReturnType() == boolean.class ? false : null);
    }

    private static String titles(View page) {
        PagerAdapter pages = ((ViewPager) page.findViewById(R.id.viewpager)).getAdapter();
        return pages.getPageTitle(0) + "," + pages.getPageTitle(1);
    }

    private static Activity activity() {
        Activity activity = Robolectric.buildActivity(MyDrateto.class).setup().get();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void groupTabsKeepTheDefaultTitleForAGroupWithNoStoredName() {
        assertEquals("長線,自選2", titles(new CustomGroupView(activity(), function(), new Bundle(), 0).getView()));
    }

    /** The same tabs of the custom-list search panel (app.customlist2.CommonSearchView). */
    @Test
    public void customListSearchTabsKeepTheDefaultTitleForAGroupWithNoStoredName() {
        assertEquals("長線,自選2", titles(new CustomView(activity(), function(), new Bundle(), 0).getView()));
    }
}
