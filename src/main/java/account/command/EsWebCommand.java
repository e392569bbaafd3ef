/*
 * Parses $ES and $ES1 responses: params 0 to 4 go to fixed fields, then, when ready, params 5
 * becomes fieldI and the trailing fields start at 6 instead of 5.
 */
package account.command;

import android.text.TextUtils;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeResult;

public class EsWebCommand extends BaseAccountCommand {
    @Override
    void setAction(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            return;
        }

        if (actionName.equals("$ES")) {
            this.action = AccountWebCommand.AccWebAction.$ES;
        } else if (actionName.equals("$ES1")) {
            this.action = AccountWebCommand.AccWebAction.$ES1;
        }
    }

    @Override
    TradeResult buildResult() {

        TradeResult result = new TradeResult();


        setFields(result);

        // Example: not ready with 8 params, params 5 to 7 fill UpperC to UpperE; ready, params 5
        // goes to fieldI and 6 to 7 fill UpperC and UpperD.
        int start = 5;
        if (this.isReady()) {
            result.fieldI = params.get(5);
            start = 6;
        }
        result = fillFields(result, start);
        return result;
    }

    private void setFields(TradeResult result) {

        result.fieldA = params.get(0);
        result.fieldD = params.get(1);
        result.fieldF = params.get(2);
        result.fieldG = params.get(3);
        result.fieldH = params.get(4);

    }

}
