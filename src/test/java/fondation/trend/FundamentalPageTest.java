package fondation.trend;

import static org.junit.Assert.assertArrayEquals;

import com.drateto.variable.object.ListHolder;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The fund's fundamentals page: a reply whose item array is empty shows "--" in every field. */
@RunWith(RobolectricTestRunner.class)
public class FundamentalPageTest {

    @Test
    public void emptyItemArrayShowsDashes() {
        FundamentalPage page = new FundamentalPage();
        ListHolder reply = new ListHolder();
        reply.name = "{\"root\":{\"item\":[]}}";
        page.onQueryResult(reply);

        String[] dashes = new String[20];
        Arrays.fill(dashes, "--");
        String[] values = ReflectionHelpers.getField(page, "detailValues");
        assertArrayEquals(dashes, values);
    }
}
