/*
 * Parses $FS and $FS1 responses: params 0 to 9 fill fixed fields, then if ready params 10 becomes
 * fieldI and fillFields starts at 11, otherwise at 10.
 */
package account.command;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeResult;

public class FsWebCommand extends BaseAccountCommand {
    @Override
    void setAction(String actionName) {
        // Unlike the $EP and $ES commands there is no empty-name check; an empty name matches
        // neither code and leaves action unchanged.
        if (actionName.equals("$FS")) {
            this.action = AccountWebCommand.AccWebAction.$FS;
        } else if (actionName.equals("$FS1")) {
            this.action = AccountWebCommand.AccWebAction.$FS1;
        }
    }

    @Override
    TradeResult buildResult() {
        TradeResult result = new TradeResult();

        setFields(result);

        int start = 10;
        if (this.isReady()) {
            result.fieldI = this.params.get(10);
            start = 11;
        }
        return fillFields(result, start);
    }

    private void setFields(TradeResult result) {

        result.fieldA = params.get(0);
        result.fieldC = params.get(1);
        result.fieldD = params.get(2);
        result.fieldF = params.get(3);
        result.fieldG = params.get(4);
        result.fieldH = params.get(5);
        result.fieldM = params.get(6);
        result.fieldL = params.get(7);
        result.fieldN = params.get(8);
        result.fieldO = params.get(9);
    }
}
