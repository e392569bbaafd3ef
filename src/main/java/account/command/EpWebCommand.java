/*
 * Parses $EP responses: setFields copies params 0 to 21 into fixed TradeResult fields and
 * fillFields takes the fields from 22 on, so a response needs at least 22 fields. setFields also
 * turns the ready flag on, so a result built here lets sendTrade pass fieldI on.
 */
package account.command;

import android.text.TextUtils;

import com.drateto.securities.model.AccountWebCommand;
import com.drateto.securities.object.TradeResult;

public class EpWebCommand extends BaseAccountCommand {

    @Override
    void setAction(String actionName) {
        if (TextUtils.isEmpty(actionName)) {
            return;
        }
        if (actionName.equals("$EP")) {
            this.action = AccountWebCommand.AccWebAction.$EP;
        }
    }

    @Override
    TradeResult buildResult() {
        TradeResult result = new TradeResult();


        setFields(result);


        result = fillFields(result, 22);
        return result;
    }

    private void setFields(TradeResult result) {

        result.fieldA = params.get(0);
        result.fieldD = params.get(1);
        result.fieldF = params.get(2);
        result.fieldJ = params.get(3);
        result.fieldK = params.get(4);
        result.fieldP = params.get(5);
        result.fieldQ = params.get(6);
        result.fieldR = params.get(7);
        result.fieldS = params.get(8);
        result.fieldT = params.get(9);
        result.fieldU = params.get(10);
        result.fieldV = params.get(11);
        result.fieldW = params.get(12);

        result.fieldG = params.get(13);
        result.fieldH = params.get(14);
        result.fieldI = params.get(15);
        // Turns ready on mid-parse; this is what makes isReady true for this command, and it stays
        // true for later calls on the same instance.
        setProcessing(true);
        result.fieldL = params.get(16);
        result.fieldX = params.get(17);
        result.fieldY = params.get(18);
        result.fieldZ = params.get(19);

        result.fieldUpperA = params.get(20);
        result.fieldUpperB = params.get(21);
    }

}
