/*
 * Parses $SS and $SS1 responses: params 0 to 7 map to fieldA through fieldH, and the ready flag
 * decides whether params 8 is fieldI with trailing fields from 9, or the trailing fields start at
 * 8.
 */
package account.command;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeResult;

public class SsWebCommand extends BaseAccountCommand {

    @Override
    void setAction(String actionName) {
        if (actionName.equals("$SS")) {
            this.action = AccountWebCommand.AccWebAction.$SS;
        } else if (actionName.equals("$SS1")) {
            this.action = AccountWebCommand.AccWebAction.$SS1;
        }
    }

    @Override
    TradeResult buildResult() {
        TradeResult result = new TradeResult();

        setFields(result);
        // The shift by one keeps fieldI out of the UpperC to UpperL run; without it params 8 would
        // also become fieldUpperC.
        int start = 8;
        if (this.isReady()) {
            result.fieldI = this.params.get(8);
            start = 9;
        }
        result = fillFields(result, start);
        return result;
    }

    private void setFields(TradeResult result) {
        result.fieldA = this.params.get(0);
        result.fieldB = this.params.get(1);
        result.fieldC = this.params.get(2);
        result.fieldD = this.params.get(3);
        result.fieldE = this.params.get(4);
        result.fieldF = this.params.get(5);
        result.fieldG = this.params.get(6);
        result.fieldH = this.params.get(7);

    }

}
