/*
 * Base for commands that turn a text response shaped like NAME(f0,f1,...) into a TradeResult.
 * showMessage keeps the text, lets parseParams set the action from NAME and append each normalized
 * field to params, then has the subclass's buildResult map params onto result, with fillFields
 * taking the trailing fields. The ready flag, set through setProcessing, gates sendTrade, which
 * copies result.fieldI into the TradeInfo, so showMessage must run first or result is still null.
 */
package account.command;

import app.util.PrefStore;

import android.content.Context;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeInfo;
import com.drateto.securities.object.TradeResult;

import java.util.ArrayList;

public abstract class BaseAccountCommand implements AccountWebCommand {

    protected AccWebAction action;
    protected TradeResult result;
    /**
     * Fields in response order; subclasses read them by fixed index, so a response with fewer
     * fields than a subclass reads throws IndexOutOfBoundsException.
     */
    protected ArrayList<String> params = new ArrayList<>();
    protected String commandText;

    @Override
    public void sendTrade(Context context, TradeInfo tradeInfo) {
        if (this.isReady()) {
            tradeInfo.setUnit(this.result.fieldI);
        }
    }

    @Override
    public void setProcessing(boolean required) {
        this.ready = required;
    }

    private boolean ready = false;

    public boolean isReady(){
        return ready;
    }

    @Override
    public TradeResult getTradeResult() {
        return this.result;
    }

    abstract TradeResult buildResult();

    abstract void setAction(String actionName);

    void parseParams(String ssWebResponse) {
        // The name is everything before the first "(" and the data runs to the last ")"; a
        // response with no "(" makes indexOf return -1 and substring throw.
        setAction(ssWebResponse.substring(0, ssWebResponse.indexOf("(")));
        String dataStr = ssWebResponse.substring(ssWebResponse.indexOf("(") + 1, ssWebResponse.lastIndexOf(")"));
        // The split keeps trailing empty fields, so "X(a,,)" yields ["a", "", ""].
        String[] parts = dataStr.split(",", -1);
        for (String part : parts) {
            if (part == null) {
                params.add("");
            } else {
                params.add(PrefStore.normalize(part));
            }
        }
    }

    @Override
    public void showMessage(String response) {
        commandText = response;
        parseParams(response);
        result = buildResult();
    }

    /**
     * Maps params from startFollow on to fieldUpperC through fieldUpperL in turn; e.g. startFollow
     * 6 with 9 params fills UpperC, UpperD, UpperE from params 6 to 8, and exactly startFollow
     * params change nothing.
     */
    TradeResult fillFields(TradeResult result, int startFollow) {
        if (this.params.size() >= startFollow) {
            // Each trailing field from startFollow to the end of params is filled, up to UpperL.
            for (int i = startFollow; i < params.size(); i++) {
                int index = i - startFollow;
                if (index == 0) {
                    result.fieldUpperC = params.get(i);
                } else if (index == 1) {
                    result.fieldUpperD = params.get(i);
                } else if (index == 2) {
                    result.fieldUpperE = params.get(i);
                } else if (index == 3) {
                    result.fieldUpperF = params.get(i);
                } else if (index == 4) {
                    result.fieldUpperG = params.get(i);
                } else if (index == 5) {
                    result.fieldUpperH = params.get(i);
                } else if (index == 6) {
                    result.fieldUpperI = params.get(i);
                } else if (index == 7) {
                    result.fieldUpperJ = params.get(i);
                } else if (index == 8) {
                    result.fieldUpperK = params.get(i);
                } else if (index == 9) {
                    result.fieldUpperL = params.get(i);
                    break;
                }
            }
        }
        return result;
    }
}
