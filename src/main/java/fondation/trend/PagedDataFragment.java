/*
 * Base for fragments that send a query and receive the reply asynchronously. Subclasses name the
 * service and request type, and get replies in onQueryResult. A loading flag marks a request in
 * flight; it is set when a query is sent and cleared on result or timeout. Handler messages reach
 * the subclass's dispatchMessage, except code -1, which clears the queue when the view is torn
 * down.
 */
package fondation.trend;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import app.net.Record;
import com.drateto.function.BaseStockFragment;
import com.drateto.function.fondation.FondationQuery;
import com.drateto.variable.object.ListHolder;
import com.drateto.variable.utility.ToastUtil;

import java.util.HashMap;

public abstract class PagedDataFragment extends BaseStockFragment
{
    /**
     * Optional; sent as pagecnts only by requestPage, and only once set.
     */
    private String pageCounts = null;
    protected int retryCount = 0;
    protected String stockCode;

    private boolean loading = false;

    /**
     * The no-argument Handler constructor ties it to the looper of the thread that builds the
     * fragment, so dispatchMessage runs there.
     */
    protected Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);

            // Posted by onDestroyView; removing all callbacks and messages drops pending ones such
            // as a delayed retry, so they never reach dispatchMessage after the view is gone.
            if (msg.what == -1)
            {
                //主動結束handler
                handler.removeCallbacksAndMessages(null);
            }
            else
            {
                PagedDataFragment.this.dispatchMessage(msg);
            }
        }
    };

    abstract void onQueryResult(ListHolder data);

    abstract void dispatchMessage(Message msg);

    abstract String getServiceName();
    abstract String getRequestType();

    /**
     * Only a record with count zero triggers a fresh page request, and not while one is in flight,
     * so a burst of records does not stack queries.
     */
    @Override
    protected void onDataReceived(Record record)
    {
        super.onDataReceived(record);

        if (record.count != 0 || loading)
        {
            return;
        }

        requestPage();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        shouldRegister = true;

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        handler.sendEmptyMessage(-1);
        // Resetting gives the next view a fresh budget of retries.
        retryCount = 0;
    }

    /**
     * Same query as requestPage but always without pagecnts; the subclass uses it for retries.
     */
    protected void requestData()
    {
        loading = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("type", getRequestType());
        params.put("stk", stockCode);

        FondationQuery.sendQuery(getServiceName(), params, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener()
        {
            @Override
            public void onResult(ListHolder data)
            {
                loading = false;
                onQueryResult(data);
            }
        }, new FondationQuery.TimeoutListener()
        {
            @Override
            public void onTimeout()
            {
                loading = false;
            }
        });
    }

    protected void requestPage()
    {
        loading = true;

        HashMap<String, String> params = new HashMap<>();
        params.put("type", getRequestType());
        params.put("stk", stockCode);

        if (pageCounts != null)
        {
            params.put("pagecnts", pageCounts);
        }

        FondationQuery.sendQuery(getServiceName(), params, functionHost, activity, paused, layoutProperties, new FondationQuery.ResponseListener()
        {
            @Override
            public void onResult(ListHolder data)
            {
                loading = false;
                onQueryResult(data);
            }
        }, new FondationQuery.TimeoutListener()
        {
            @Override
            public void onTimeout()
            {
                loading = false;
            }
        });
    }

    public void setPageCounts(String pageCounts)
    {
        this.pageCounts = pageCounts;
    }

    public void setStockCode(String stockCode)
    {
        this.stockCode = stockCode;
    }

    /**
     * The progress dialog is dismissed in every case, the toast only when the fragment is not
     * paused.
     */
    protected void handleTimeout()
    {
        functionHost.dismissProgressDialog();
        if (paused)
        {
            return;
        }
        ToastUtil.showMessage(activity, layoutProperties.getProperty("WITH_SERVER_EXCHANGE_DATA_TIMEOUT"));
    }
}
