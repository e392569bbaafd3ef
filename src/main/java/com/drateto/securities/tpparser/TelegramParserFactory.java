/*
 * Picks the parser for a reply by its function ID, testing an ordered chain of exact,
 * case-insensitive and prefix matches. It returns a new instance on each call, or null when
 * nothing matches. Every call first resets the shared server check code on ACCInfo to empty, even
 * when it returns null. For W7003 and W7002, the choice also reads the account type or the
 * multi-account capability from ACCInfo.
 */
package com.drateto.securities.tpparser;

import com.drateto.securities.object.ACCInfo;

public class TelegramParserFactory {
    /**
     * funcId must not be null, because the first test calls equals on it and would throw
     * NullPointerException.
     */
    public static ParseCallback parserFor(String funcId) {
        ACCInfo.getInstance().ServerCHKCODE = "";

        // The tests near the top are case-sensitive. So "w9901" skips this one, matches nothing
        // else, and reaches the uppercased "W" prefix at the end, which gives AccountListParser.
        if (funcId.equals("GETCA")) {
            return new CaDataParser();
        } else if (funcId.equals("GETCAEX")) {
            return new CaExtParser();
        } else if (funcId.equals("W9901")) {
            return new BidAccountListParser();
        } else if (funcId.equals("W9906")) {
            return new RepeatItemParser();
        } else if (funcId.equals("GETFILE")) {
            return new FileHeaderParser();
        } else if (funcId.equals("W3099")) {
            return new InventoryParser();
        } else if (funcId.equals("W7003") && ACCInfo.getInstance().isMultiAccountManageCap()) {
            String accType = ACCInfo.getInstance().getAccType();
            return accType.equals("TSS") ? new TSSW7003MultiUser() : new W7003MultiUser();
        } else if (funcId.equals("W7003")) {
            String accType = ACCInfo.getInstance().getAccType();
            return accType.equals("TTB") ? new TTBW7003() : new W7003();
        } else if (funcId.equals("W7005")) {
            return new LoginDataParser();
        } else if (funcId.equals("W7006")) {
            return new MultikeyLoginParser();
        } else if (funcId.equals("W3007")) {
            return new StockInfoTelegramParser();
        } else if (funcId.startsWith("TWCACHK") && !funcId.startsWith("TWCACHKCN")) {
            return new CaKeyParser();
        } else if (funcId.startsWith("TWCARENEW")) {
            return new CaStatusParser();
        } else if (funcId.startsWith("TWCAREG")) {
            return new CaCodeParser();
        } else if (funcId.startsWith("TWCACHKCN")) {
            return new CaCodeMsgParser();
        } else if (funcId.startsWith("TWCAAPPLY")) {
            return new CaResultParser();
        } else if (funcId.startsWith("FSCAREG")) {
            return new FsMessageCaParser();
        } else if (funcId.startsWith("FSCAUPLOAD") || funcId.startsWith("FSUPLOAD")) {
            return new FsMessageParser();
        } else if (funcId.startsWith("FSCAAPPLY")) {
            return new FsPrefixParser();
        } else if (funcId.startsWith("FSCARENEW")) {
            return new FsPrefixRawParser();
        } else if (funcId.startsWith("FSCACHK")) {
            return new FsStateParser();
        } else if (funcId.startsWith("CHCACHK")) {
            return new ChtCaParser();
        } else if (funcId.startsWith("CHCAAPPLY")) {
            return new ChtCodeParser();
        } else if (funcId.startsWith("CHCARENEW")) {
            return new ChtCaParser2();
        } else if (funcId.startsWith("CHCAREGCA")) {
            return new ChtCodeMsgParser();
        } else if (funcId.toUpperCase().equals("W6701")) {
            return new EoItemListParser();
        } else if (funcId.toUpperCase().startsWith("W6702")) {
            return new EoItemParser();
        } else if (funcId.toUpperCase().startsWith("W6600")) {
            return new GoItemParser();
        } else if (funcId.toUpperCase().equals("W9902")) {
            return new FuncIdOnlyParser();
        } else if (funcId.toUpperCase().equals("W9903") || funcId.toUpperCase().equals("W9907")) {
            return new LoginParser();
        } else if (funcId.toUpperCase().equals("YTSCA")) {
            return new CaParser();
        } else if (funcId.toUpperCase().equals("W4001")) {
            return new AlertTelegramParser();
        } else if (funcId.toUpperCase().equals("WARN")) {
            return new MessageParser2();
        } else if (funcId.equalsIgnoreCase("WT0002")) {
            return new WT0002();
        } else if (funcId.toUpperCase().equals("W7777")) {
            return new ReloginParser();
        } else if (funcId.toUpperCase().equals("WTMSG_NA")) {
            return new WtmsgNaParser();
        } else if (funcId.toUpperCase().equals("W10002")) {
            return new BranchRankParser();
        } else if (funcId.toUpperCase().startsWith("QRYWEB")) {
            return new AccountListParserAlt();
        } else if (funcId.equals("W9904")) {
            return new KeyMapParser();
        } else if (funcId.equals("W99040")) {
            return new CheckCodeParser();
        } else if (funcId.equalsIgnoreCase("W1000")) {
            return new ListParser();
        } else if (funcId.equalsIgnoreCase("W7002")) {
            // Account type "RSC" selects AccountListParser; any other type gets TpHeaderParser.
            String accType = ACCInfo.getInstance().getAccType();
            return accType.equals("RSC") ? new AccountListParser() : new TpHeaderParser();
        } else if (funcId.equalsIgnoreCase("W6603")) {
            return new W6603Parser();
        } else if (funcId.equalsIgnoreCase("W6604")) {
            return new MessageParser();
        } else if (funcId.equalsIgnoreCase("WARNF")) {
            return new TitleMessageParser();
        } else if (funcId.equalsIgnoreCase("WTMSG")) {
            return new JsonTelegramParser();
        } else if (funcId.equalsIgnoreCase("W9007")) {
            return new PairTelegramParser();
        } else if (funcId.equalsIgnoreCase("W7008")) {
            // W7008 reuses FuncIdOnlyParser like W9902, so only funcID is recorded.
            return new FuncIdOnlyParser();
        } else if (funcId.equalsIgnoreCase("W7011")) {
            return new MultiAccountParser();
        } else if (funcId.equalsIgnoreCase("WMLS")) {
            return new JsonUserInfoParser();
        } else if (funcId.equalsIgnoreCase("W7014")) {
            return new W7014();
        } else if (funcId.equalsIgnoreCase("W7015")) {
            return new W7015();
        } else if (funcId.equalsIgnoreCase("W7017")) {
            return new W7017();
        } else if (funcId.equalsIgnoreCase("W7019")) {
            return new FirstLoginParser();
        } else if (funcId.equalsIgnoreCase("W9600")) {
            return new W9600();
        } else if (funcId.equalsIgnoreCase("W7020")) {
            return new TeraCertParser();
        } else if (funcId.toUpperCase().startsWith("W6605")) {
            return new OrderVolParser();
        } else if (funcId.toUpperCase().startsWith("W7021")) {
            return new SignStateParser();
        } else if (funcId.toUpperCase().startsWith("W1700")) {
            return new SingleValueParser();
        } else if (funcId.toUpperCase().startsWith("W")) {
            return new AccountListParser();
        } else {
            // Any other ID, for example "TWCAXYZ", yields null rather than a default parser.
            return null;
        }
    }
}
