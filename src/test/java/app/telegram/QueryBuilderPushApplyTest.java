package app.telegram;

import static org.junit.Assert.assertTrue;

import android.os.Bundle;

import com.drateto.variable.object.ColumnIds;
import com.drateto.variable.object.CommonInfo;
import com.drateto.variable.object.FunctionIds;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The IPO alert requests (job 43) are built with empty terms when no function id is given. */
@RunWith(RobolectricTestRunner.class)
public class QueryBuilderPushApplyTest {

    @Test
    public void applyListWithNoIdsHasEmptyTerms() {
        CommonInfo.appVersion = "1";
        String query = QueryBuilder.getInstance().buildPushApplyList("", new ArrayList<FunctionIds>());
        assertTrue(query, query.endsWith(";terms=;staff=TESTSYSTEM"));
    }

    @Test
    public void applySetWithNoColumnsHasEmptyTerms() {
        CommonInfo.appVersion = "1";
        ColumnIds columns = new ColumnIds();
        columns.columns = new ArrayList<>();
        columns.extras = new Bundle();
        String query = QueryBuilder.getInstance().buildPushApplySet("2330", columns);
        assertTrue(query, query.endsWith("2330;terms=;staff=TESTSYSTEM"));
    }
}
