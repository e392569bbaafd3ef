/*
 * Holds one trade order's values as mutable strings for Android screens and request-building code,
 * and passes them between components as a Parcelable. The first block of fields (attr1 to attr140
 * and the named fields among them) is what the copy constructor copies and, with a few exceptions,
 * what writeToParcel and the Parcel constructor carry. The accessor block after clone has its own
 * fields, and only Object.clone copies them. Many differently named accessors read or write one
 * shared field, so a value set under one name is seen under all its aliases, and writeToParcel and
 * the Parcel constructor must keep the same fields in the same order.
 */
package com.drateto.securities.object;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;

/**
 * Implements Parcelable so instances can be put into Intents and Bundles. It implements Cloneable
 * so that clone() can call Object.clone and get a field-by-field copy.
 */
public class TradeInfo implements Parcelable, Cloneable
{
    /**
     * Most fields start as the empty string rather than null, so callers can compare or
     * concatenate them without null checks until a setter, the copy source or a Parcel stores
     * null.
     */
    private String attr1 = "";
    private String attr2 = "";
    private String attr3 = "";
    private String attr4 = "";
    private String attr5 = "";
    private String attr6 = "";
    private String attr7 = "";
    private String attr8 = "";
    private String attr9 = "";
    private String attr10 = "";
    private String attr11 = "";
    private String attr12 = "";
    private String attr13 = "";
    private String attr14 = "";
    private String attr15 = "";
    private String attr16 = "";
    private String attr17 = "";
    private String attr18 = "";
    private String attr19 = "";
    private String attr20 = "";
    private String attr21 = "";
    private String attr22 = "";
    /**
     * The item code. getMarketCode reads it, and so do the getItemCode, getProductCode, getStockId
     * and getStockCode aliases. setMarketCode strips a leading "*", but setItemCode,
     * setProductCode, setStockCode and setStockId store the value as given.
     */
    private String marketCode = "";
    private String attr24 = "";
    private String attr25 = "";
    private String attr26 = "";
    private String attr27 = "";
    private String attr28 = "";
    private String attr29 = "";
    private String attr30 = "";
    private String attr31 = "";
    /**
     * Starts as "1000" rather than "", so a fresh instance reports that unit until setTradeUnit,
     * the copy constructor or unparcelling replaces it. A null written to the Parcel comes back as
     * null, not as this default.
     */
    private String tradeUnit = "1000";
    private String attr33 = "";
    private String attr34 = "";
    private String attr35 = "";
    /**
     * Public and without accessors. The copy constructor copies it, but writeToParcel and the
     * Parcel constructor both skip it, so an unparcelled instance holds "" here whatever the
     * sender had.
     */
    public String attr36 = "";
    private String attr37 = "";
    private String attr38 = "";
    private String attr39 = "";
    private String attr40 = "";
    private String attr41 = "";
    private String attr42 = "";
    private String attr43 = "";
    private String attr44 = "";
    private String attr45 = "";
    private String attr46 = "";
    private String attr47 = "";
    private String attr48 = "";
    private String attr49 = "";
    private String attr50 = "";
    private String attr51 = "";
    private String attr52 = "";
    private String attr53 = "";
    /** Time in Forces Code */
    private String timeInForceCode = "";
    private String attr55 = "";
    private String attr56 = "";
    private String attr57 = "";
    private String attr58 = "";
    private String attr59 = "";
    private String attr60 = "";
    private String attr61 = "";
    private String attr62 = "";
    private String attr63 = "";
    private String attr64 = "";
    private String attr65 = "";
    private String attr66 = "";
    private String attr67 = "";
    private String attr68 = "";
    private String attr69 = "";
    private String attr70 = "";
    /**
     * Starts as "N", like attr89, attr90, attr119 to attr121, attr137 and orderStatus. The copy
     * constructor and unparcelling replace that default with the source's value, except for
     * attr137, which the Parcel does not carry.
     */
    private String attr71 = "N";
    private String attr72 = "";
    private String attr73 = "";
    private String attr74 = "";
    private String attr75 = "";
    private String attr76 = "";
    private String attr77 = "";
    private String attr78 = "";
    private String attr79 = "";
    private String attr80 = "";
    private String attr81 = "";
    private String attr82 = "";
    private String attr83 = "";
    private String attr84 = "";
    private String attr85 = "";
    private String attr86 = "";
    private String attr87 = "";
    private String attr88 = "";
    private String attr89 = "N";
    private String attr90 = "N";
    /**
     * Starts as null, not as an empty array, so readers must check for null. The copy constructor
     * shares this same array object with its source rather than copying it.
     */
    private String[] codeList = null;
    private String attr92 = "";
    /**
     * Starts with this literal instead of "". Only the copy constructor, unparcelling and clone
     * assign it, so getMatchingMode returns the literal on a freshly built instance.
     */
    private String matchingMode = "全市場撮合";
    private String attr94 = "";
    private String attr95 = "";
    private String attr96 = "";
    private String attr97 = "";
    private String attr98 = "";
    private String attr99 = "";
    private String attr100 = "";
    private String attr101 = "";
    private String attr102 = "";
    private String attr103 = "";
    private String attr104 = "";
    private String attr105 = "";
    private String attr106 = "";
    private String attr107 = "";
    private String attr108 = "";
    private String attr109 = "";
    private String attr110 = "";
    private String attr111 = "";
    private String attr112 = "";
    private String attr113 = "";
    /**
     * Public, yet also reachable through getAttr114 and setAttr114. Direct writes and setter
     * writes land in the same field, and both the copy constructor and the Parcel carry it.
     */
    public String attr114 = "";
    private String attr115 = "";
    private String attr116 = "";
    private String attr117 = "";
    private String attr118 = "";
    private String attr119 = "N";
    private String attr120 = "N";
    private String attr121 = "N";
    private String attr122 = "";
    private String attr123 = "";
    private String attr124 = "";
    /**
     * attr125 to attr129 are public with no accessors. Callers assign them directly, and the copy
     * constructor and the Parcel both carry them.
     */
    public String attr125 = "";
    public String attr126 = "";
    public String attr127 = "";
    public String attr128 = "";
    public String attr129 = "";
    private String attr130 = "";
    private String attr131 = "";
    public String attr132 = "";
    /**
     * The copy constructor assigns this list by reference, so adding a tag through a copy also
     * adds it to the source. Unparcelling builds a new list, which is null when a null list was
     * written.
     */
    public ArrayList<String> tagList = new ArrayList<String>();   // attr133
    /**
     * Defaults to the text "0", not a number. It is public and travels through the Parcel as a
     * string like the rest.
     */
    public String attr134 = "0";
    /**
     * Starts as "N". getOrderStatus and setOrderStatus are its accessors, and both the copy
     * constructor and the Parcel carry it.
     */
    private String orderStatus = "N";
    public String attr136 = "";
    public String attr137 = "N";
    private String attr138 = "";
    private String attr139 = "";
    /**
     * The one first-block field with no initializer, so it starts as null. The copy constructor
     * reads it directly because it has no getter.
     */
    public String attr140;

    /**
     * Static and not final, so there is one value for the whole class. Every instance shares it,
     * any code can change it at run time, and it is not part of a copy, a clone or a Parcel.
     */
    public static int PRICE_MAX_LENGTH = 7;

    /**
     * Leaves every field at its initializer. Most are "", a few hold "N", "0", "1000" or the
     * matching-mode literal, and codeList and attr140 are null.
     */
    public TradeInfo()
    {
    }

    /**
     * Copies the first block field by field, reading private fields through their plain getters
     * and public or getter-less ones directly. The accessor-block fields declared after clone are
     * not copied, so values such as side, volume, date or signedData fall back to "" in the copy.
     * Strings are immutable and can be shared, but codeList and tagList are assigned by reference.
     * A null argument throws NullPointerException at the first getter call.
     */
    public TradeInfo(TradeInfo tradeInfo)
    {
        this.attr1 = tradeInfo.getAttr1();
        this.attr2 = tradeInfo.getAttr2();
        this.attr3 = tradeInfo.getAttr3();
        this.attr4 = tradeInfo.getAttr4();
        this.attr5 = tradeInfo.getAttr5();
        this.attr6 = tradeInfo.getAttr6();
        this.attr7 = tradeInfo.getAttr7();
        this.attr8 = tradeInfo.getAttr8();
        this.attr9 = tradeInfo.getAttr9();
        this.attr10 = tradeInfo.getAttr10();
        this.attr11 = tradeInfo.getAttr11();
        this.attr12 = tradeInfo.getAttr12();
        this.attr13 = tradeInfo.getAttr13();
        this.attr14 = tradeInfo.getAttr14();
        this.attr15 = tradeInfo.getAttr15();
        this.attr16 = tradeInfo.getAttr16();
        this.attr17 = tradeInfo.getAttr17();
        this.attr18 = tradeInfo.getAttr18();
        this.attr19 = tradeInfo.getAttr19();
        this.attr20 = tradeInfo.getAttr20();
        this.attr21 = tradeInfo.getAttr21();
        this.attr22 = tradeInfo.getAttr22();
        // Assigned directly rather than through setMarketCode, so a leading "*" held by the source
        // is kept in the copy.
        this.marketCode = tradeInfo.getMarketCode();
        this.attr24 = tradeInfo.getAttr24();
        this.attr25 = tradeInfo.getAttr25();
        this.attr26 = tradeInfo.getAttr26();
        this.attr27 = tradeInfo.getAttr27();
        this.attr28 = tradeInfo.getAttr28();
        this.attr29 = tradeInfo.getAttr29();
        this.attr30 = tradeInfo.getAttr30();
        this.attr31 = tradeInfo.getAttr31();
        this.tradeUnit = tradeInfo.getTradeUnit();
        this.attr33 = tradeInfo.getAttr33();
        this.attr34 = tradeInfo.getAttr34();
        this.attr35 = tradeInfo.getAttr35();
        this.attr36 = tradeInfo.attr36;
        this.attr37 = tradeInfo.getAttr37();
        this.attr38 = tradeInfo.getAttr38();
        this.attr39 = tradeInfo.getAttr39();
        this.attr40 = tradeInfo.getAttr40();
        this.attr41 = tradeInfo.getAttr41();
        this.attr42 = tradeInfo.getAttr42();
        this.attr43 = tradeInfo.getAttr43();
        this.attr44 = tradeInfo.getAttr44();
        this.attr45 = tradeInfo.getAttr45();
        this.attr46 = tradeInfo.getAttr46();
        this.attr47 = tradeInfo.getAttr47();
        this.attr48 = tradeInfo.getAttr48();
        this.attr49 = tradeInfo.getAttr49();
        this.attr50 = tradeInfo.getAttr50();
        this.attr51 = tradeInfo.getAttr51();
        this.attr52 = tradeInfo.getAttr52();
        this.attr53 = tradeInfo.getAttr53();
        this.timeInForceCode = tradeInfo.getTimeInForceCode();
        this.attr55 = tradeInfo.getAttr55();
        this.attr56 = tradeInfo.getAttr56();
        this.attr57 = tradeInfo.getAttr57();
        this.attr58 = tradeInfo.getAttr58();
        this.attr59 = tradeInfo.getAttr59();
        this.attr60 = tradeInfo.getAttr60();
        this.attr61 = tradeInfo.getAttr61();
        this.attr62 = tradeInfo.getAttr62();
        this.attr63 = tradeInfo.getAttr63();
        this.attr64 = tradeInfo.getAttr64();
        this.attr65 = tradeInfo.getAttr65();
        this.attr66 = tradeInfo.getAttr66();
        this.attr67 = tradeInfo.getAttr67();
        this.attr68 = tradeInfo.getAttr68();
        this.attr69 = tradeInfo.getAttr69();
        this.attr70 = tradeInfo.getAttr70();
        this.attr71 = tradeInfo.getAttr71();
        this.attr72 = tradeInfo.getAttr72();
        this.attr73 = tradeInfo.getAttr73();
        this.attr74 = tradeInfo.getAttr74();
        this.attr75 = tradeInfo.getAttr75();
        this.attr76 = tradeInfo.getAttr76();
        this.attr77 = tradeInfo.getAttr77();
        this.attr78 = tradeInfo.getAttr78();
        // attr140 has no getter, so it is read as a public field. Its place in the sequence has no
        // effect, because each assignment here stands alone.
        this.attr140 = tradeInfo.attr140;
        this.attr79 = tradeInfo.getAttr79();
        this.attr80 = tradeInfo.getAttr80();
        this.attr81 = tradeInfo.getAttr81();
        this.attr82 = tradeInfo.getAttr82();
        this.attr83 = tradeInfo.getAttr83();
        this.attr84 = tradeInfo.getAttr84();
        this.attr85 = tradeInfo.getAttr85();
        this.attr86 = tradeInfo.getAttr86();
        this.attr87 = tradeInfo.getAttr87();
        this.attr88 = tradeInfo.getAttr88();
        this.attr89 = tradeInfo.getAttr89();
        this.attr90 = tradeInfo.getAttr90();
        // The same array object as the source's, not a new array: writing an element through
        // either instance changes both.
        this.codeList = tradeInfo.codeList;
        this.attr92 = tradeInfo.getAttr92();
        this.matchingMode = tradeInfo.getMatchingMode();
        this.attr94 = tradeInfo.getAttr94();
        this.attr95 = tradeInfo.getAttr95();
        this.attr96 = tradeInfo.getAttr96();
        this.attr97 = tradeInfo.getAttr97();
        this.attr98 = tradeInfo.getAttr98();
        this.attr99 = tradeInfo.getAttr99();
        this.attr100 = tradeInfo.getAttr100();
        this.attr101 = tradeInfo.getAttr101();
        this.attr102 = tradeInfo.getAttr102();
        this.attr103 = tradeInfo.getAttr103();
        this.attr104 = tradeInfo.getAttr104();
        this.attr105 = tradeInfo.getAttr105();
        this.attr106 = tradeInfo.getAttr106();
        this.attr107 = tradeInfo.getAttr107();
        this.attr108 = tradeInfo.getAttr108();
        this.attr109 = tradeInfo.getAttr109();
        this.attr110 = tradeInfo.getAttr110();
        this.attr111 = tradeInfo.getAttr111();
        this.attr112 = tradeInfo.getAttr112();
        this.attr113 = tradeInfo.getAttr113();
        this.attr114 = tradeInfo.attr114;
        this.attr115 = tradeInfo.getAttr115();
        this.attr116 = tradeInfo.getAttr116();
        this.attr117 = tradeInfo.getAttr117();
        this.attr118 = tradeInfo.getAttr118();
        this.attr119 = tradeInfo.getAttr119();
        this.attr120 = tradeInfo.getAttr120();
        this.attr121 = tradeInfo.getAttr121();
        this.attr122 = tradeInfo.getAttr122();
        this.attr123 = tradeInfo.getAttr123();
        this.attr124 = tradeInfo.getAttr124();
        this.attr125 = tradeInfo.attr125;
        this.attr126 = tradeInfo.attr126;
        this.attr127 = tradeInfo.attr127;
        this.attr128 = tradeInfo.attr128;
        this.attr129 = tradeInfo.attr129;
        this.attr130 = tradeInfo.getAttr130();
        this.attr131 = tradeInfo.getAttr131();
        this.attr132 = tradeInfo.attr132;
        // The same list object. A later add, remove or clear on either instance shows in the
        // other.
        this.tagList = tradeInfo.tagList;
        this.attr134 = tradeInfo.attr134;
        this.orderStatus = tradeInfo.getOrderStatus();
        this.attr136 = tradeInfo.attr136;
        this.attr137 = tradeInfo.attr137;
        this.attr138 = tradeInfo.getAttr139();
        this.attr139 = tradeInfo.getAttr6();
    }

    public String getAttr1()
    {
        return attr1;
    }

    /**
     * Stores the reference as given, with no trim, empty check or null guard, like every attrN
     * setter. writeToParcel later writes whatever is here, null included.
     */
    public void setAttr1(String attr1)
    {
        this.attr1 = attr1;
    }

    public String getAttr2()
    {
        return attr2;
    }

    public void setAttr2(String attr2)
    {
        this.attr2 = attr2;
    }

    public String getAttr3()
    {
        return attr3;
    }

    public void setAttr3(String attr3)
    {
        this.attr3 = attr3;
    }

    public String getAttr4()
    {
        return attr4;
    }

    public void setAttr4(String attr4)
    {
        this.attr4 = attr4;
    }

    public String getAttr5()
    {
        return attr5;
    }

    public void setAttr5(String attr5)
    {
        this.attr5 = attr5;
    }

    public String getAttr6()
    {
        return attr6;
    }

    public String getAttr7()
    {
        return attr7;
    }

    public void setAttr7(String attr7)
    {
        this.attr7 = attr7;
    }

    public String getAttr8()
    {
        return attr8;
    }

    public void setAttr8(String attr8)
    {
        this.attr8 = attr8;
    }

    public String getAttr9()
    {
        return attr9;
    }

    public void setAttr9(String attr9)
    {
        this.attr9 = attr9;
    }

    public String getAttr10()
    {
        return attr10;
    }

    public void setAttr10(String attr10)
    {
        this.attr10 = attr10;
    }

    public String getAttr11()
    {
        return attr11;
    }

    public void setAttr11(String attr11)
    {
        this.attr11 = attr11;
    }

    public String getAttr12()
    {
        return attr12;
    }

    public void setAttr12(String attr12)
    {
        this.attr12 = attr12;
    }

    public String getAttr13()
    {
        return attr13;
    }

    public void setAttr13(String attr13)
    {
        this.attr13 = attr13;
    }

    public String getAttr14()
    {
        return attr14;
    }

    public void setAttr14(String attr14)
    {
        this.attr14 = attr14;
    }

    public String getAttr15()
    {
        return attr15;
    }

    public void setAttr15(String attr15)
    {
        this.attr15 = attr15;
    }

    public String getAttr16()
    {
        return attr16;
    }

    public void setAttr16(String attr16)
    {
        this.attr16 = attr16;
    }

    public String getAttr17()
    {
        return attr17;
    }

    public void setAttr17(String attr17)
    {
        this.attr17 = attr17;
    }

    public String getAttr18()
    {
        return attr18;
    }

    public void setAttr18(String attr18)
    {
        this.attr18 = attr18;
    }

    public String getAttr19()
    {
        return attr19;
    }

    public void setAttr19(String attr19)
    {
        this.attr19 = attr19;
    }

    public String getAttr20()
    {
        return attr20;
    }

    public void setAttr20(String attr20)
    {
        this.attr20 = attr20;
    }

    public String getAttr21()
    {
        return attr21;
    }

    public void setAttr21(String attr21)
    {
        this.attr21 = attr21;
    }

    public String getAttr22()
    {
        return attr22;
    }

    public void setAttr22(String attr22)
    {
        this.attr22 = attr22;
    }

    /**
     * Returns the stored code unchanged. Whether a leading "*" is present depends on which writer
     * stored it, because setMarketCode is the only writer that strips it.
     */
    public String getMarketCode()
    {
        return this.marketCode;
    }

    /**
     * Removes exactly one leading "*": "*2330" is stored as "2330", "**A" as "*A", and "A*" is
     * stored unchanged. TextUtils.isEmpty runs before startsWith, so null and "" are stored as
     * given without an exception.
     */
    public void setMarketCode(String marketCode)
    {
        if (!TextUtils.isEmpty(marketCode) && marketCode.startsWith("*")) {

            // Reached only for a non-empty string that starts with "*". A lone "*" therefore
            // becomes "".
            marketCode = marketCode.substring(1);
        }

        this.marketCode = marketCode;
    }

    public String getAttr24()
    {
        return attr24;
    }

    public void setAttr24(String attr24)
    {
        this.attr24 = attr24;
    }

    public String getAttr25()
    {
        return attr25;
    }

    public void setAttr25(String attr25)
    {
        this.attr25 = attr25;
    }

    public String getAttr26()
    {
        return attr26;
    }

    public void setAttr26(String attr26)
    {
        this.attr26 = attr26;
    }

    public String getAttr27()
    {
        return attr27;
    }

    public void setAttr27(String attr27)
    {
        this.attr27 = attr27;
    }

    public String getAttr28()
    {
        return attr28;
    }

    public void setAttr28(String attr28)
    {
        this.attr28 = attr28;
    }

    public String getAttr29()
    {
        return attr29;
    }

    public void setAttr29(String attr29)
    {
        this.attr29 = attr29;
    }

    public String getAttr30()
    {
        return attr30;
    }

    public void setAttr30(String attr30)
    {
        this.attr30 = attr30;
    }

    public String getAttr31()
    {
        return attr31;
    }

    public void setAttr31(String attr31)
    {
        this.attr31 = attr31;
    }

    /**
     * Replaces the "1000" default with no check, so null or "" is stored as given and later
     * written to the Parcel as such.
     */
    public void setTradeUnit(String tradeUnit)
    {
        this.tradeUnit = tradeUnit;
    }

    public String getTradeUnit()
    {
        return this.tradeUnit;
    }

    public String getAttr33()
    {
        return attr33;
    }

    public void setAttr33(String attr33)
    {
        this.attr33 = attr33;
    }

    public String getAttr34()
    {
        return attr34;
    }

    public void setAttr34(String attr34)
    {
        this.attr34 = attr34;
    }

    public String getAttr35()
    {
        return attr35;
    }

    public void setAttr35(String attr35)
    {
        this.attr35 = attr35;
    }

    public String getAttr37()
    {
        return attr37;
    }

    public void setAttr37(String attr37)
    {
        this.attr37 = attr37;
    }

    public String getAttr38()
    {
        return attr38;
    }

    public void setAttr38(String attr38)
    {
        this.attr38 = attr38;
    }

    public String getAttr39()
    {
        return attr39;
    }

    public void setAttr39(String attr39)
    {
        this.attr39 = attr39;
    }

    public String getAttr40()
    {
        return attr40;
    }

    public void setAttr40(String attr40)
    {
        this.attr40 = attr40;
    }

    public String getAttr41()
    {
        return attr41;
    }

    public void setAttr41(String attr41)
    {
        this.attr41 = attr41;
    }

    public String getAttr42()
    {
        return attr42;
    }

    public String getAttr43()
    {
        return attr43;
    }

    public void setAttr43(String attr43)
    {
        this.attr43 = attr43;
    }

    public String getAttr44()
    {
        return attr44;
    }

    public void setAttr44(String attr44)
    {
        this.attr44 = attr44;
    }

    public String getAttr45()
    {
        return attr45;
    }

    public void setAttr45(String attr45)
    {
        this.attr45 = attr45;
    }

    public String getAttr46()
    {
        return attr46;
    }

    public void setAttr46(String attr46)
    {
        this.attr46 = attr46;
    }

    public String getAttr47()
    {
        return attr47;
    }

    public void setAttr47(String attr47)
    {
        this.attr47 = attr47;
    }

    public String getAttr48()
    {
        return attr48;
    }

    public void setAttr48(String attr48)
    {
        this.attr48 = attr48;
    }

    public String getAttr49()
    {
        return attr49;
    }

    public void setAttr49(String attr49)
    {
        this.attr49 = attr49;
    }

    public String getAttr50()
    {
        return attr50;
    }

    public void setAttr50(String attr50)
    {
        this.attr50 = attr50;
    }

    public String getAttr51()
    {
        return attr51;
    }

    public void setAttr51(String attr51)
    {
        this.attr51 = attr51;
    }

    public String getAttr52()
    {
        return attr52;
    }

    public void setAttr52(String attr52)
    {
        this.attr52 = attr52;
    }

    public String getAttr53()
    {
        return attr53;
    }

    public void setAttr53(String attr53)
    {
        this.attr53 = attr53;
    }

    /**
     * Returns the raw code that setTimeInForceCode writes, and that setCondition, setTifCode and
     * setTimeInForce also write. getCondition and getTifCode return this same field.
     */
    public String getTimeInForceCode()
    {
        return this.timeInForceCode;
    }

    public void setTimeInForceCode(String timeInForceCode)
    {
        this.timeInForceCode = timeInForceCode;
    }

    /**
     * Maps the raw code to a label. "2" gives "IOC", "1" gives "FOK", and every other value gives
     * "ROD", including "", null and " 2". Calling equals on the literal keeps a null code from
     * throwing. setTimeInForce stores a code, not a label, so setTimeInForce("IOC") followed by
     * this call yields "ROD".
     */
    public String getTimeInForce()
    {
        if ("2".equals(timeInForceCode)) {

            return "IOC";
        }

        if ("1".equals(timeInForceCode)) {

            return "FOK";
        }

        return "ROD";
    }

    public String getAttr55()
    {
        return attr55;
    }

    public void setAttr55(String attr55)
    {
        this.attr55 = attr55;
    }

    public String getAttr56()
    {
        return attr56;
    }

    public void setAttr56(String attr56)
    {
        this.attr56 = attr56;
    }

    public String getAttr57()
    {
        return attr57;
    }

    public void setAttr57(String attr57)
    {
        this.attr57 = attr57;
    }

    public String getAttr58()
    {
        return attr58;
    }

    public void setAttr58(String attr58)
    {
        this.attr58 = attr58;
    }

    public String getAttr59()
    {
        return attr59;
    }

    public void setAttr59(String attr59)
    {
        this.attr59 = attr59;
    }

    public String getAttr60()
    {
        return attr60;
    }

    public void setAttr60(String attr60)
    {
        this.attr60 = attr60;
    }

    public String getAttr61()
    {
        return attr61;
    }

    public void setAttr61(String attr61)
    {
        this.attr61 = attr61;
    }

    public String getAttr62()
    {
        return attr62;
    }

    public void setAttr62(String attr62)
    {
        this.attr62 = attr62;
    }

    public String getAttr63()
    {
        return attr63;
    }

    public void setAttr63(String attr63)
    {
        this.attr63 = attr63;
    }

    public String getAttr64()
    {
        return attr64;
    }

    public void setAttr64(String attr64)
    {
        this.attr64 = attr64;
    }

    public String getAttr65()
    {
        return attr65;
    }

    public void setAttr65(String attr65)
    {
        this.attr65 = attr65;
    }

    public String getAttr66()
    {
        return attr66;
    }

    public void setAttr66(String attr66)
    {
        this.attr66 = attr66;
    }

    public String getAttr67()
    {
        return attr67;
    }

    public void setAttr67(String attr67)
    {
        this.attr67 = attr67;
    }

    public String getAttr68()
    {
        return attr68;
    }

    public void setAttr68(String attr68)
    {
        this.attr68 = attr68;
    }

    public String getAttr69()
    {
        return attr69;
    }

    public String getAttr70()
    {
        return attr70;
    }

    public void setAttr70(String attr70)
    {
        this.attr70 = attr70;
    }

    public String getAttr71()
    {
        return this.attr71;
    }

    public String getAttr72()
    {
        return this.attr72;
    }

    public void setAttr72(String attr72)
    {
        this.attr72 = attr72;
    }

    public String getAttr73()
    {
        return this.attr73;
    }

    public void setAttr73(String attr73)
    {
        this.attr73 = attr73;
    }

    public String getAttr74()
    {
        return this.attr74;
    }

    public void setAttr74(String attr74)
    {
        this.attr74 = attr74;
    }

    public String getAttr75()
    {
        return this.attr75;
    }

    public void setAttr75(String attr75)
    {
        this.attr75 = attr75;
    }

    public String getAttr76()
    {
        return this.attr76;
    }

    public void setAttr76(String attr76)
    {
        this.attr76 = attr76;
    }

    public String getAttr77()
    {
        return this.attr77;
    }

    public void setAttr77(String attr77)
    {
        this.attr77 = attr77;
    }

    public String getAttr78()
    {
        return this.attr78;
    }

    public void setAttr78(String attr78)
    {
        this.attr78 = attr78;
    }

    public String getAttr79()
    {
        return this.attr79;
    }

    public void setAttr79(String attr79)
    {
        this.attr79 = attr79;
    }

    public String getAttr80()
    {
        return this.attr80;
    }

    public void setAttr80(String attr80)
    {
        this.attr80 = attr80;
    }

    public String getAttr81()
    {
        return this.attr81;
    }

    public void setAttr81(String attr81)
    {
        this.attr81 = attr81;
    }

    public String getAttr82()
    {
        return this.attr82;
    }

    public void setAttr82(String attr82)
    {
        this.attr82 = attr82;
    }

    public String getAttr83()
    {
        return this.attr83;
    }

    public void setAttr83(String attr83)
    {
        this.attr83 = attr83;
    }

    public String getAttr84()
    {
        return this.attr84;
    }

    public void setAttr84(String attr84)
    {
        this.attr84 = attr84;
    }

    public String getAttr85()
    {
        return this.attr85;
    }

    public void setAttr85(String attr85)
    {
        this.attr85 = attr85;
    }

    public String getAttr86()
    {
        return this.attr86;
    }

    public void setAttr86(String attr86)
    {
        this.attr86 = attr86;
    }

    public String getAttr87()
    {
        return this.attr87;
    }

    public void setAttr87(String attr87)
    {
        this.attr87 = attr87;
    }

    public String getAttr88()
    {
        return this.attr88;
    }

    public void setAttr88(String attr88)
    {
        this.attr88 = attr88;
    }

    public String getAttr89()
    {
        return attr89;
    }

    public String getAttr90()
    {
        return attr90;
    }

    public void setAttr90(String attr90)
    {
        this.attr90 = attr90;
    }

    /**
     * Returns the internal array itself, possibly null. A caller that changes its elements changes
     * this instance and what writeToParcel will send.
     */
    public String[] getCodeList()
    {
        return this.codeList;
    }

    /**
     * Keeps the caller's array without copying, so later edits by the caller show here. Passing
     * null is allowed and is written to the Parcel as a null array.
     */
    public void setCodeList(String[] codeList)
    {
        this.codeList = codeList;
    }

    public String getAttr92()
    {
        return this.attr92;
    }

    public void setAttr92(String attr92)
    {
        this.attr92 = attr92;
    }

    public String getMatchingMode()
    {
        return matchingMode;
    }

    public String getAttr94()
    {
        return this.attr94;
    }

    public void setAttr94(String attr94)
    {
        this.attr94 = attr94;
    }

    public String getAttr95()
    {
        return this.attr95;
    }

    public void setAttr95(String attr95)
    {
        this.attr95 = attr95;
    }

    public String getAttr96()
    {
        return this.attr96;
    }

    public String getAttr97()
    {
        return this.attr97;
    }

    public String getAttr98()
    {
        return this.attr98;
    }

    public String getAttr99()
    {
        return this.attr99;
    }

    public String getAttr100()
    {
        return this.attr100;
    }

    public void setAttr100(String attr100)
    {
        this.attr100 = attr100;
    }

    public String getAttr101()
    {
        return this.attr101;
    }

    public void setAttr101(String attr101)
    {
        this.attr101 = attr101;
    }

    public String getAttr102()
    {
        return this.attr102;
    }

    public void setAttr102(String attr102)
    {
        this.attr102 = attr102;
    }

    public String getAttr103()
    {
        return this.attr103;
    }

    public void setAttr103(String attr103)
    {
        this.attr103 = attr103;
    }

    public String getAttr104()
    {
        return this.attr104;
    }

    public void setAttr104(String attr104)
    {
        this.attr104 = attr104;
    }

    public String getAttr105()
    {
        return this.attr105;
    }

    public void setAttr105(String attr105)
    {
        this.attr105 = attr105;
    }

    public String getAttr106()
    {
        return this.attr106;
    }

    public void setAttr106(String attr106)
    {
        this.attr106 = attr106;
    }

    public String getAttr107()
    {
        return this.attr107;
    }

    public void setAttr107(String attr107)
    {
        this.attr107 = attr107;
    }

    public String getAttr108()
    {
        return this.attr108;
    }

    public void setAttr108(String attr108)
    {
        this.attr108 = attr108;
    }

    public String getAttr109()
    {
        return this.attr109;
    }

    public void setAttr109(String attr109)
    {
        this.attr109 = attr109;
    }

    public String getAttr110()
    {
        return attr110;
    }

    public String getAttr111()
    {
        return this.attr111;
    }

    public String getAttr112()
    {
        return this.attr112;
    }

    public String getAttr113()
    {
        return this.attr113;
    }

    public String getAttr114()
    {
        return this.attr114;
    }

    public void setAttr114(String attr114)
    {
        this.attr114 = attr114;
    }

    public String getAttr115()
    {
        return this.attr115;
    }

    public void setAttr115(String attr115)
    {
        this.attr115 = attr115;
    }

    public String getAttr116()
    {
        return this.attr116;
    }

    public String getAttr117()
    {
        return this.attr117;
    }

    public void setAttr117(String attr117)
    {
        this.attr117 = attr117;
    }

    public String getAttr118()
    {
        return this.attr118;
    }

    public void setAttr118(String attr118)
    {
        this.attr118 = attr118;
    }

    /**
     * attr119 to attr121 start as "N" and have both a getter and a setter. A null stored through
     * the setter replaces that default and is written to the Parcel as null.
     */
    public String getAttr119()
    {
        return this.attr119;
    }

    public void setAttr119(String attr119)
    {
        this.attr119 = attr119;
    }

    public String getAttr120()
    {
        return attr120;
    }

    public void setAttr120(String attr120)
    {
        this.attr120 = attr120;
    }

    public String getAttr121()
    {
        return attr121;
    }

    public void setAttr121(String attr121)
    {
        this.attr121 = attr121;
    }

    public String getAttr122()
    {
        return attr122;
    }

    public void setAttr122(String attr122)
    {
        this.attr122 = attr122;
    }

    public String getAttr123()
    {
        return attr123;
    }

    public String getAttr124()
    {
        return attr124;
    }

    public String getAttr130()
    {
        return this.attr130;
    }

    public void setAttr130(String attr130)
    {
        this.attr130 = attr130;
    }

    public String getAttr131()
    {
        return this.attr131;
    }

    public void setAttr131(String attr131)
    {
        this.attr131 = attr131;
    }

    public String getOrderStatus()
    {
        return this.orderStatus;
    }

    public void setOrderStatus(String orderStatus)
    {
        this.orderStatus = orderStatus;
    }

    public String getAttr139()
    {
        return attr139;
    }

    /**
     * The Parcelable factory the Android framework looks up by this exact name. createFromParcel
     * hands the Parcel to the protected constructor, which depends on the fields being read in
     * writeToParcel's order.
     */
    public static final Creator<TradeInfo> CREATOR = new Creator<TradeInfo>()
    {
        @Override
        public TradeInfo createFromParcel(Parcel source)
        {
            return new TradeInfo(source);
        }

        @Override
        public TradeInfo[] newArray(int size)
        {
            // Returns an array of the requested size whose slots are all null. The framework fills
            // them in itself.
            return new TradeInfo[size];
        }
    };

    @Override
    public int describeContents()
    {
        // Zero means that no file descriptors are among the written values. This holds because
        // only strings, one string array and one string list are written.
        return 0;
    }

    /**
     * Writes the first-block fields as strings in a fixed order, codeList with writeStringArray
     * and tagList with writeStringList, and ignores flags. attr36 and every field of the accessor
     * block after clone are not written, so side, volume, date and the other alias-backed values
     * are lost across a Parcel. Any change here needs the same change at the same position in the
     * Parcel constructor.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        // writeString accepts null and marks it so that readString returns null. No field needs a
        // null check before it is written.
        dest.writeString(this.attr1);
        dest.writeString(this.attr2);
        dest.writeString(this.attr3);
        dest.writeString(this.attr4);
        dest.writeString(this.attr5);
        dest.writeString(this.attr6);
        dest.writeString(this.attr7);
        dest.writeString(this.attr8);
        dest.writeString(this.attr9);
        dest.writeString(this.attr10);
        dest.writeString(this.attr11);
        dest.writeString(this.attr12);
        dest.writeString(this.attr13);
        dest.writeString(this.attr14);
        dest.writeString(this.attr15);
        dest.writeString(this.attr16);
        dest.writeString(this.attr17);
        dest.writeString(this.attr18);
        dest.writeString(this.attr19);
        dest.writeString(this.attr20);
        dest.writeString(this.attr21);
        dest.writeString(this.attr22);
        // Written as stored, so a leading "*" kept by an alias setter or by the copy constructor
        // also crosses the Parcel.
        dest.writeString(this.marketCode);
        dest.writeString(this.attr24);
        dest.writeString(this.attr25);
        dest.writeString(this.attr26);
        dest.writeString(this.attr27);
        dest.writeString(this.attr28);
        dest.writeString(this.attr29);
        dest.writeString(this.attr30);
        dest.writeString(this.attr31);
        dest.writeString(this.tradeUnit);
        dest.writeString(this.attr33);
        dest.writeString(this.attr34);
        dest.writeString(this.attr35);
        // attr35 is followed directly by attr37. attr36 is skipped both here and in the Parcel
        // constructor, which keeps the two sequences aligned.
        dest.writeString(this.attr37);
        dest.writeString(this.attr38);
        dest.writeString(this.attr39);
        dest.writeString(this.attr40);
        dest.writeString(this.attr41);
        dest.writeString(this.attr42);
        dest.writeString(this.attr43);
        dest.writeString(this.attr44);
        dest.writeString(this.attr45);
        dest.writeString(this.attr46);
        dest.writeString(this.attr47);
        dest.writeString(this.attr48);
        dest.writeString(this.attr49);
        dest.writeString(this.attr50);
        dest.writeString(this.attr51);
        dest.writeString(this.attr52);
        dest.writeString(this.attr53);
        // The raw code travels, not the getTimeInForce label. The receiver derives the label again
        // from the same code.
        dest.writeString(this.timeInForceCode);
        dest.writeString(this.attr55);
        dest.writeString(this.attr56);
        dest.writeString(this.attr57);
        dest.writeString(this.attr58);
        dest.writeString(this.attr59);
        dest.writeString(this.attr60);
        dest.writeString(this.attr61);
        dest.writeString(this.attr62);
        dest.writeString(this.attr63);
        dest.writeString(this.attr64);
        dest.writeString(this.attr65);
        dest.writeString(this.attr66);
        dest.writeString(this.attr67);
        dest.writeString(this.attr68);
        dest.writeString(this.attr69);
        dest.writeString(this.attr70);
        dest.writeString(this.attr71);
        dest.writeString(this.attr72);
        dest.writeString(this.attr73);
        dest.writeString(this.attr74);
        dest.writeString(this.attr75);
        dest.writeString(this.attr76);
        dest.writeString(this.attr77);
        dest.writeString(this.attr78);
        dest.writeString(this.attr79);
        dest.writeString(this.attr80);
        dest.writeString(this.attr81);
        dest.writeString(this.attr82);
        dest.writeString(this.attr83);
        dest.writeString(this.attr84);
        dest.writeString(this.attr85);
        dest.writeString(this.attr86);
        dest.writeString(this.attr87);
        dest.writeString(this.attr88);
        dest.writeString(this.attr89);
        dest.writeString(this.attr90);
        // Writes a length before the elements, or -1 for a null array. createStringArray on the
        // reading side uses that length to rebuild the array or return null.
        dest.writeStringArray(this.codeList);
        dest.writeString(this.attr92);
        // Written like any other field, so the receiver gets the sender's matching mode rather
        // than its own default literal.
        dest.writeString(this.matchingMode);
        dest.writeString(this.attr94);
        dest.writeString(this.attr95);
        dest.writeString(this.attr96);
        dest.writeString(this.attr97);
        dest.writeString(this.attr98);
        dest.writeString(this.attr99);
        dest.writeString(this.attr100);
        dest.writeString(this.attr101);
        dest.writeString(this.attr102);
        dest.writeString(this.attr103);
        dest.writeString(this.attr104);
        dest.writeString(this.attr105);
        dest.writeString(this.attr106);
        dest.writeString(this.attr107);
        dest.writeString(this.attr108);
        dest.writeString(this.attr109);
        dest.writeString(this.attr110);
        dest.writeString(this.attr111);
        dest.writeString(this.attr112);
        dest.writeString(this.attr113);
        dest.writeString(this.attr114);
        dest.writeString(this.attr115);
        dest.writeString(this.attr116);
        dest.writeString(this.attr117);
        dest.writeString(this.attr118);
        dest.writeString(this.attr119);
        dest.writeString(this.attr120);
        dest.writeString(this.attr121);
        dest.writeString(this.attr122);
        dest.writeString(this.attr123);
        dest.writeString(this.attr124);
        // attr125 to attr129 and attr132 are public fields. Because they are written here, direct
        // assignments to them survive the Parcel, unlike assignments to attr36.
        dest.writeString(this.attr125);
        dest.writeString(this.attr126);
        dest.writeString(this.attr127);
        dest.writeString(this.attr128);
        dest.writeString(this.attr129);
        dest.writeString(this.attr130);
        dest.writeString(this.attr131);
        dest.writeString(this.attr132);
        // Also length-prefixed, with -1 for a null list. createStringArrayList reads it back as a
        // new ArrayList or as null.
        dest.writeStringList(this.tagList);
        dest.writeString(this.attr134);
        dest.writeString(this.orderStatus);
        // The stream ends with attr136. attr137, attr138, attr139, attr140 and the static
        // PRICE_MAX_LENGTH are not written. After unparcelling, attr137 is "N", attr138 and attr139
        // are "", and attr140 is null, whatever the sender held.
        dest.writeString(this.attr136);
    }

    /**
     * Reads back exactly the values writeToParcel wrote, in the same order. Parcel values carry no
     * names, so one missing or extra read shifts every later field onto the wrong value. Field
     * initializers run before this body, so fields not read here, such as attr36 and the whole
     * accessor block, keep their declared defaults. A written null comes back as null and replaces
     * defaults such as tradeUnit's "1000".
     */
    protected TradeInfo(Parcel in)
    {
        // Each readString consumes the next value in the stream, so this first read takes what the
        // first writeString put there.
        this.attr1 = in.readString();
        this.attr2 = in.readString();
        this.attr3 = in.readString();
        this.attr4 = in.readString();
        this.attr5 = in.readString();
        this.attr6 = in.readString();
        this.attr7 = in.readString();
        this.attr8 = in.readString();
        this.attr9 = in.readString();
        this.attr10 = in.readString();
        this.attr11 = in.readString();
        this.attr12 = in.readString();
        this.attr13 = in.readString();
        this.attr14 = in.readString();
        this.attr15 = in.readString();
        this.attr16 = in.readString();
        this.attr17 = in.readString();
        this.attr18 = in.readString();
        this.attr19 = in.readString();
        this.attr20 = in.readString();
        this.attr21 = in.readString();
        this.attr22 = in.readString();
        // Assigned directly, so unparcelling does not strip a leading "*" either.
        this.marketCode = in.readString();
        this.attr24 = in.readString();
        this.attr25 = in.readString();
        this.attr26 = in.readString();
        this.attr27 = in.readString();
        this.attr28 = in.readString();
        this.attr29 = in.readString();
        this.attr30 = in.readString();
        this.attr31 = in.readString();
        // Overwrites the "1000" default with whatever the sender held, null included.
        this.tradeUnit = in.readString();
        this.attr33 = in.readString();
        this.attr34 = in.readString();
        this.attr35 = in.readString();
        // attr37 follows attr35 directly, matching the skip of attr36 in writeToParcel.
        this.attr37 = in.readString();
        this.attr38 = in.readString();
        this.attr39 = in.readString();
        this.attr40 = in.readString();
        this.attr41 = in.readString();
        this.attr42 = in.readString();
        this.attr43 = in.readString();
        this.attr44 = in.readString();
        this.attr45 = in.readString();
        this.attr46 = in.readString();
        this.attr47 = in.readString();
        this.attr48 = in.readString();
        this.attr49 = in.readString();
        this.attr50 = in.readString();
        this.attr51 = in.readString();
        this.attr52 = in.readString();
        this.attr53 = in.readString();
        this.timeInForceCode = in.readString();
        this.attr55 = in.readString();
        this.attr56 = in.readString();
        this.attr57 = in.readString();
        this.attr58 = in.readString();
        this.attr59 = in.readString();
        this.attr60 = in.readString();
        this.attr61 = in.readString();
        this.attr62 = in.readString();
        this.attr63 = in.readString();
        this.attr64 = in.readString();
        this.attr65 = in.readString();
        this.attr66 = in.readString();
        this.attr67 = in.readString();
        this.attr68 = in.readString();
        this.attr69 = in.readString();
        this.attr70 = in.readString();
        // Replaces the "N" default with the sender's value. The same holds further down for
        // attr89, attr90, attr119 to attr121 and orderStatus.
        this.attr71 = in.readString();
        this.attr72 = in.readString();
        this.attr73 = in.readString();
        this.attr74 = in.readString();
        this.attr75 = in.readString();
        this.attr76 = in.readString();
        this.attr77 = in.readString();
        this.attr78 = in.readString();
        this.attr79 = in.readString();
        this.attr80 = in.readString();
        this.attr81 = in.readString();
        this.attr82 = in.readString();
        this.attr83 = in.readString();
        this.attr84 = in.readString();
        this.attr85 = in.readString();
        this.attr86 = in.readString();
        this.attr87 = in.readString();
        this.attr88 = in.readString();
        this.attr89 = in.readString();
        this.attr90 = in.readString();
        // Consumes the length-prefixed array written by writeStringArray. It returns null if null
        // was written and a new array otherwise.
        this.codeList = in.createStringArray();
        this.attr92 = in.readString();
        this.matchingMode = in.readString();
        this.attr94 = in.readString();
        this.attr95 = in.readString();
        this.attr96 = in.readString();
        this.attr97 = in.readString();
        this.attr98 = in.readString();
        this.attr99 = in.readString();
        this.attr100 = in.readString();
        this.attr101 = in.readString();
        this.attr102 = in.readString();
        this.attr103 = in.readString();
        this.attr104 = in.readString();
        this.attr105 = in.readString();
        this.attr106 = in.readString();
        this.attr107 = in.readString();
        this.attr108 = in.readString();
        this.attr109 = in.readString();
        this.attr110 = in.readString();
        this.attr111 = in.readString();
        this.attr112 = in.readString();
        this.attr113 = in.readString();
        this.attr114 = in.readString();
        this.attr115 = in.readString();
        this.attr116 = in.readString();
        this.attr117 = in.readString();
        this.attr118 = in.readString();
        this.attr119 = in.readString();
        this.attr120 = in.readString();
        this.attr121 = in.readString();
        this.attr122 = in.readString();
        this.attr123 = in.readString();
        this.attr124 = in.readString();
        this.attr125 = in.readString();
        this.attr126 = in.readString();
        this.attr127 = in.readString();
        this.attr128 = in.readString();
        this.attr129 = in.readString();
        this.attr130 = in.readString();
        this.attr131 = in.readString();
        this.attr132 = in.readString();
        // Builds a fresh ArrayList, so an unparcelled instance does not share its tag list with
        // the sender. It is null if a null list was written.
        this.tagList = in.createStringArrayList();
        this.attr134 = in.readString();
        this.orderStatus = in.readString();
        // The last read, which matches the last writeString in writeToParcel. Nothing after it is
        // consumed.
        this.attr136 = in.readString();
    }

    /**
     * Object.clone copies every instance field at once, including both blocks and the public
     * fields, but shallowly, so codeList and tagList stay shared with the source. The fallback
     * copy constructor copies only the first block, so the two paths differ in what the result
     * keeps. Callers receive an Object and must cast it to TradeInfo.
     */
    @Override
    public Object clone()
    {
        TradeInfo tradeInfo = null;
        try {

            // Works because the class implements Cloneable. The cast holds because Object.clone
            // returns an object of the same runtime class.
            tradeInfo = (TradeInfo) super.clone();
        }
        catch (CloneNotSupportedException e) {

            // Prints the stack trace and then builds the copy through the copy constructor, so the
            // method does not return null.
            e.printStackTrace();
            tradeInfo = new TradeInfo(this);
        }

        return tradeInfo;
    }

    // Accessors under the names the callers use.
    private String account = "";
    /**
     * The fields from here on, like the others declared below clone, are outside writeToParcel and
     * the copy constructor. Only clone carries them. Each starts as "", and none of their setters
     * checks for null.
     */
    private String accountCode = "";
    private String accountCodes = "";
    private String allAmount = "";
    private String amount = "";
    private String aon = "";
    private String bfsa = "";
    private String branchId = "";
    private String bsCode2 = "";
    private String bsName = "";
    private String bsName2 = "";
    /**
     * The second value behind setBuySell2 and setSecondTradeType. getBuySell2 and
     * getSecondTradeType both return it.
     */
    private String buySell2 = "";
    private String buySellCode = "";
    private String buySellLabel = "";
    private String buySellName = "";
    private String buySellName2 = "";
    private String buySellText = "";
    private String caCommonName = "";
    /**
     * setCaSerial writes caSerial, while setCaSerialNo and setCertSerial write caSerialNo. The two
     * serial fields are independent.
     */
    private String caSerial = "";
    private String caSerialNo = "";
    private String caTypes = "";
    private String callPut = "";
    private String callPut2 = "";
    private String callPut2Text = "";
    private String callPutLabel = "";
    /**
     * setCallPutText and setCallPutName both write callPutText, so whichever ran last decides
     * getCallPutText.
     */
    private String callPutText = "";
    private String callPutText2 = "";
    /**
     * Written by setCert, setCert64 and setCertificate. The last of these to run decides what
     * getCert returns.
     */
    private String cert = "";
    private String cn = "";
    private String codeText = "";
    private String codeValue = "";
    /**
     * setCommonName and setCertSubject write commonName. caCommonName is separate and changes only
     * through setCaCommonName.
     */
    private String commonName = "";
    private String conditionCode = "";
    private String conditionLabel = "";
    private String contractName = "";
    private String cpText = "";
    private String currencyAccount = "";
    private String currencyText = "";
    private String currencyType = "";
    /**
     * Shared by the contract-month, month, month-code, option-date and product-id accessors.
     * setDate, setMonth, setMonthCode, setContractMonth and setProductId all overwrite it. For
     * example, setDate("A") then setMonth("B") makes getContractMonth, getOptionDate and
     * getProductId all return "B".
     */
    private String date = "";
    /**
     * The second-leg counterpart of date. setProductId2 and setSecondContractMonth write it, and
     * getDate2, getProductId2 and getSecondContractMonth read it.
     */
    private String date2 = "";
    private String dayTrade = "";
    private String dayTrade2 = "";
    private String dayTradeFlag = "";
    private String dealType = "";
    private String displayVolume = "";
    private String dueMonth = "";
    private String durationMarket = "";
    private String durationType = "";
    private String expiryLabel = "";
    private String extra = "";
    private String gParam = "";
    private String gtc = "";
    private String gtcDate = "";
    private String gtcEndDate = "";
    private String gtcFlag = "";
    private String high = "";
    private String idNumber = "";
    /**
     * setItemDisplay and setProductName write it, and getItemDisplay and getProductName read it.
     * It is independent of itemName and of marketCode.
     */
    private String itemDisplay = "";
    private String itemName = "";
    private String lendFlag = "";
    /**
     * setUnit writes here, not tradeUnit, so getTradeUnit keeps its own value after setUnit.
     */
    private String lotSize = "";
    private String low = "";
    /**
     * Written by setMarket, setExchange and setExchangeCode. getMarket and getMark both return it.
     */
    private String market = "";
    private String marketKind = "";
    private String marketSession = "";
    private String marketTypes = "";
    private String month2 = "";
    private String month2Code = "";
    private String month2Text = "";
    private String monthText = "";
    private String monthText2 = "";
    private String movePoint = "";
    private String oTrade2 = "";
    private String ono = "";
    private String opType = "";
    /**
     * setOpenClose writes it. getOpenClose and getEOTrade both return it.
     */
    private String openClose = "";
    private String openCloseLabel = "";
    private String optionType = "";
    /**
     * Written by setOrderCondition and setOrderValidity. It is separate from timeInForceCode, so
     * getTimeInForce does not see values stored here.
     */
    private String orderCondition = "";
    private String orderKey = "";
    private String orderKind = "";
    /**
     * setOrderNo and setHid both write this field, and getOrderNo reads it.
     */
    private String orderNo = "";
    /**
     * Written by setOrderPrice, setLimitPrice and setPriceFlag. getOrderPrice and getEOrderPrice1
     * return it whole, while getPriceFlag returns only its first character.
     */
    private String orderPrice = "";
    private String orderPrice2 = "";
    private String orderTime = "";
    /**
     * setOrderType and setDealCondition write it. getOrderType and getOTrade read it.
     */
    private String orderType = "";
    /**
     * setOrderTypeName and setTradeTypeText write it. getOrderTypeName and getTradeTypeText return
     * it.
     */
    private String orderTypeName = "";
    private String orderVolume = "";
    /**
     * setOrgUnit, setOu and setCertOu all write this one field, which getOrgUnit returns.
     */
    private String orgUnit = "";
    /**
     * setOrderQty writes here, not to volume, so it changes neither getQuantity, getVolume nor
     * getLots.
     */
    private String originalVolume = "";
    private String param = "";
    private String ploy = "";
    private String position = "";
    private String positionLabel = "";
    private String price = "";
    private String priceDenominator = "";
    private String priceKind = "";
    private String priceLabel = "";
    private String priceLimit = "";
    private String priceMember = "";
    /**
     * setPriceText and setDisplayPrice share this field, and getPriceText and getDisplayPrice both
     * read it. It is independent of price and orderPrice.
     */
    private String priceText = "";
    private String priceUnit = "";
    private String rawData = "";
    private String recom = "";
    private String rollFlag = "";
    private String rollValue = "";
    private String sMark = "";
    private String secondBuySell = "";
    private String secondCallPutLabel = "";
    private String secondExpiryLabel = "";
    /**
     * setSecondMonth and setSecondMonthCode write it. getSecondMonth and getSecondMonthCode return
     * it.
     */
    private String secondMonth = "";
    private String secondSettleLabel = "";
    private String secondSide = "";
    private String secondSideLabel = "";
    private String secondSideName = "";
    private String sessionKey = "";
    private String settleCurrency = "";
    private String settleDate = "";
    private String settleLabel = "";
    private String sfba = "";
    /**
     * One value behind three names. setSide, setBuySell and setBsCode write it, and getSide,
     * getBuySell and getBsCode read it. buySellCode and bsCode2 are separate fields and are not
     * linked to it.
     */
    private String side = "";
    private String side2 = "";
    private String sideLabel = "";
    private String sideName = "";
    private String sideText = "";
    private String sideText2 = "";
    /**
     * Written by setSign, setSignature and setSignedData. getSign, getSignature, getCaSignCode and
     * getSignedData all return it.
     */
    private String signedData = "";
    private String sn = "";
    private String spreadType = "";
    private String ssr = "";
    private String state = "";
    private String stockName = "";
    private String stockSymbol = "";
    private String stockType = "";
    private String stop = "";
    private String stopLossPrice = "";
    private String stopLossType = "";
    private String strike2Text = "";
    private String strikePrice = "";
    private String strikePrice2 = "";
    private String strikePriceText = "";
    private String strikePriceText2 = "";
    private String strikeText = "";
    private String tCurrency = "";
    private String tifName = "";
    private String timeInForceCode2 = "";
    private String touch = "";
    private String touchBase = "";
    private String touchCondition = "";
    private String touchDate = "";
    private String touchDenominator = "";
    private String touchDirection = "";
    private String touchInterval = "";
    private String touchMember = "";
    private String touchPrice = "";
    private String touchPriceMember = "";
    private String touchPriceUnit = "";
    private String touchTime = "";
    private String touchType = "";
    private String touchVolume = "";
    private String tradeCurrency = "";
    private String tradePassword = "";
    /**
     * setTradeType and setTradeKind write it. getTradeType and getTradeKind both return it.
     */
    private String tradeType = "";
    private String tradeTypeName = "";
    private String triggerPrice = "";
    private String triggerType = "";
    private String typeKind = "";
    private String validity = "";
    /**
     * Shared by the quantity accessors. setVolume, setQuantity, setOrderQuantity and setLots write
     * it, and getVolume, getQuantity and getLots read it.
     */
    private String volume = "";
    private String volume2 = "";
    private String accountType = "";
    private String branchNo = "";
    private String buyFlag = "";
    private String cBuy = "";
    private String caName = "";
    private String certId = "";
    private String certOwner = "";
    private String comboCode = "";
    private String contractCode = "";
    private String contractPrice = "";
    private String cpCode = "";
    private String crossFlag = "";
    private String dayTradeType = "";
    private String exchange = "";
    private String expiryDate = "";
    private String expiryDate2 = "";
    private String extra1 = "";
    private String extra10 = "";
    private String extra2 = "";
    private String extra3 = "";
    private String extra4 = "";
    private String extra5 = "";
    private String extra6 = "";
    private String extra7 = "";
    private String extra8 = "";
    private String extra9 = "";
    private String firstLegText = "";
    private String id = "";
    private String idName = "";
    private String ip = "";
    private String limitPrice = "";
    /**
     * setMarketType writes it, and getMarketType and getMt both return it.
     */
    private String marketType = "";
    private String orcnValue = "";
    private String orderCertSerial = "";
    private String orderMark = "";
    private String orderTypeText = "";
    private String otradeCode = "";
    /**
     * setOtradeType writes it, and getDiffType returns it.
     */
    private String otradeType = "";
    private String positionCode = "";
    private String positionType = "";
    private String priceDisplay = "";
    private String priceRatio = "";
    private String priceStr = "";
    private String priceType = "";
    private String priceValue = "";
    private String recordStockCode = "";
    private String secondBuySellName = "";
    private String secondCallPut = "";
    private String secondCallPutText = "";
    private String secondContractPrice = "";
    private String secondSideText = "";
    private String secondStrikePrice = "";
    private String sellFlag = "";
    private String serialNo = "";
    private String signCertSerial = "";
    private String subAccountCode = "";
    private String timeInForceText = "";
    private String tradeDate = "";
    private String tradeKindText = "";
    private String tradeTypeCode = "";

    /**
     * Parses a trimmed decimal int and returns 0 for null, for text that is not an integer and for
     * values outside the int range. For example, " 42 " gives 42, "4.2" gives 0 and "3000000000"
     * gives 0.
     */
    private static int toInt(String s) {
        try {
            // Integer.parseInt throws NumberFormatException for "" and for blank text after
            // trimming, so those inputs also reach the catch and give 0.
            return s == null ? 0 : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Returns what setAccount or setAc last stored.
     */
    public String getAccount() {
        return account;
    }

    public String getAccountCode() {
        return accountCode;
    }

    public String getAccountCodes() {
        return accountCodes;
    }

    /**
     * Reads accountTitle, which setAccountTitle, setAccountName and setAccountNo all write.
     * getAccountNo returns the same field.
     */
    public String getAccountText() {
        return accountTitle;
    }

    public String getAllAmount() {
        return allAmount;
    }

    public String getAmount() {
        return amount;
    }

    public String getAon() {
        return aon;
    }

    public String getBfsa() {
        return bfsa;
    }

    public String getBranchId() {
        return branchId;
    }

    /**
     * Returns side, not bsCode2, so setBsCode2 does not affect this result.
     */
    public String getBsCode() {
        return side;
    }

    public String getBsCode2() {
        return bsCode2;
    }

    public String getBsName() {
        return bsName;
    }

    public String getBsName2() {
        return bsName2;
    }

    public String getBuySell() {
        return side;
    }

    public String getBuySell2() {
        return buySell2;
    }

    public String getBuySellCode() {
        return buySellCode;
    }

    public String getBuySellLabel() {
        return buySellLabel;
    }

    public String getBuySellName() {
        return buySellName;
    }

    public String getBuySellName2() {
        return buySellName2;
    }

    public String getBuySellText() {
        return buySellText;
    }

    public String getCaCommonName() {
        return caCommonName;
    }

    public String getCaSerial() {
        return caSerial;
    }

    public String getCaSerialNo() {
        return caSerialNo;
    }

    public String getCaTypes() {
        return caTypes;
    }

    public String getCallPut() {
        return callPut;
    }

    public String getCallPut2() {
        return callPut2;
    }

    /**
     * Returns what setCallPutName2 stores. callPutText2, which setCallPutText2 writes and
     * getCallPutText2 reads, is a different field.
     */
    public String getCallPut2Text() {
        return callPut2Text;
    }

    public String getCallPutLabel() {
        return callPutLabel;
    }

    public String getCallPutText() {
        return callPutText;
    }

    public String getCallPutText2() {
        return callPutText2;
    }

    public String getCert() {
        return cert;
    }

    public String getCn() {
        return cn;
    }

    public String getCodeText() {
        return codeText;
    }

    public String getCodeValue() {
        return codeValue;
    }

    public String getCommonName() {
        return commonName;
    }

    /**
     * Returns the raw time-in-force code, the same field that getTimeInForceCode and getTifCode
     * return. It does not read orderCondition or conditionCode.
     */
    public String getCondition() {
        return timeInForceCode;
    }

    public String getConditionCode() {
        return conditionCode;
    }

    public String getConditionLabel() {
        return conditionLabel;
    }

    public String getContractMonth() {
        return date;
    }

    public String getContractName() {
        return contractName;
    }

    public String getCpText() {
        return cpText;
    }

    public String getCurrencyAccount() {
        return currencyAccount;
    }

    public String getCurrencyText() {
        return currencyText;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    /** The id the order telegrams send as ID (setUserId; empty = the user's own id). */
    public String getCustomerId() {
        return userId;
    }

    public String getDate() {
        return date;
    }

    public String getDate2() {
        return date2;
    }

    public String getDayTrade() {
        return dayTrade;
    }

    public String getDayTrade2() {
        return dayTrade2;
    }

    public String getDayTradeFlag() {
        return dayTradeFlag;
    }

    public String getDealType() {
        return dealType;
    }

    public String getDiffType() {
        return otradeType;
    }

    public String getDisplayPrice() {
        return priceText;
    }

    public String getDisplayVolume() {
        return displayVolume;
    }

    public String getDueMonth() {
        return dueMonth;
    }

    public String getDurationMarket() {
        return durationMarket;
    }

    public String getDurationType() {
        return durationType;
    }

    public String getEOTrade() {
        return openClose;
    }

    /**
     * getEOrderPrice1 to getEOrderPrice3 return orderPrice, priceMember and priceUnit. These are
     * set by setOrderPrice (or setLimitPrice and setPriceFlag), setPriceMember and setPriceUnit.
     */
    public String getEOrderPrice1() {
        return orderPrice;
    }

    public String getEOrderPrice2() {
        return priceMember;
    }

    public String getEOrderPrice3() {
        return priceUnit;
    }

    /**
     * getETouch1 to getETouch3 return touchPrice, touchPriceMember and touchPriceUnit, matching
     * setTouchPrice, setTouchPriceMember and setTouchPriceUnit.
     */
    public String getETouch1() {
        return touchPrice;
    }

    public String getETouch2() {
        return touchPriceMember;
    }

    public String getETouch3() {
        return touchPriceUnit;
    }

    public String getExpiryLabel() {
        return expiryLabel;
    }

    public String getExtra() {
        return extra;
    }

    public String getGParam() {
        return gParam;
    }

    public String getGtc() {
        return gtc;
    }

    public String getGtcDate() {
        return gtcDate;
    }

    public String getGtcEndDate() {
        return gtcEndDate;
    }

    public String getGtcFlag() {
        return gtcFlag;
    }

    public String getHigh() {
        return high;
    }

    public String getIdNumber() {
        return idNumber;
    }

    // The item's code is the stock id the order requests send (GSTOCKID).
    public String getItemCode() {
        return marketCode;
    }

    public String getItemDisplay() {
        return itemDisplay;
    }

    public String getItemName() {
        return itemName;
    }

    public String getLendFlag() {
        return lendFlag;
    }

    public String getLotSize() {
        return lotSize;
    }

    public String getLow() {
        return low;
    }

    /**
     * Returns market, so it always equals getMarket.
     */
    public String getMark() {
        return market;
    }

    public String getMarket() {
        return market;
    }

    public String getMarketKind() {
        return marketKind;
    }

    public String getMarketSession() {
        return marketSession;
    }

    public String getMarketTypes() {
        return marketTypes;
    }

    public String getMonth() {
        return date;
    }

    public String getMonth2() {
        return month2;
    }

    public String getMonth2Code() {
        return month2Code;
    }

    public String getMonth2Text() {
        return month2Text;
    }

    public String getMonthCode() {
        return date;
    }

    public String getMonthText() {
        return monthText;
    }

    public String getMonthText2() {
        return monthText2;
    }

    public String getMovePoint() {
        return movePoint;
    }

    public String getMt() {
        return marketType;
    }

    public String getOTrade() {
        return orderType;
    }

    public String getOTrade2() {
        return oTrade2;
    }

    public String getOno() {
        return ono;
    }

    public String getOpType() {
        return opType;
    }

    public String getOpenClose() {
        return openClose;
    }

    public String getOpenCloseLabel() {
        return openCloseLabel;
    }

    public String getOptionDate() {
        return date;
    }

    public String getOptionType() {
        return optionType;
    }

    public String getOrderCondition() {
        return orderCondition;
    }

    public String getOrderKey() {
        return orderKey;
    }

    public String getOrderKind() {
        return orderKind;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public String getOrderPrice() {
        return orderPrice;
    }

    public String getOrderPrice2() {
        return orderPrice2;
    }

    public String getOrderTime() {
        return orderTime;
    }

    public String getOrderType() {
        return orderType;
    }

    public String getOrderTypeName() {
        return orderTypeName;
    }

    public String getOrderVolume() {
        return orderVolume;
    }

    public String getOrgUnit() {
        return orgUnit;
    }

    public String getOriginalVolume() {
        return originalVolume;
    }

    public String getParam() {
        return param;
    }

    public String getPloy() {
        return ploy;
    }

    public String getPosition() {
        return position;
    }

    public String getPositionLabel() {
        return positionLabel;
    }

    /**
     * Reads price, which setPrice writes. It is separate from orderPrice, so setOrderPrice and
     * setLimitPrice do not change it.
     */
    public String getPrice() {
        return price;
    }

    public String getPriceDenominator() {
        return priceDenominator;
    }

    /**
     * Returns the first character of orderPrice, or (char) 0 when orderPrice is null or empty.
     * After setOrderPrice("M100") it gives 'M', and after setPriceFlag("") it gives 0.
     * setPriceFlag stores the whole string, so setPriceFlag("MKT") also makes getOrderPrice return
     * "MKT".
     */
    public char getPriceFlag() {
        return orderPrice == null || orderPrice.length() == 0 ? (char) 0 : orderPrice.charAt(0);
    }

    public String getPriceKind() {
        return priceKind;
    }

    public String getPriceLabel() {
        return priceLabel;
    }

    public String getPriceLimit() {
        return priceLimit;
    }

    public String getPriceMember() {
        return priceMember;
    }

    public String getPriceText() {
        return priceText;
    }

    public String getPriceUnit() {
        return priceUnit;
    }

    public String getProductCode() {
        return marketCode;
    }

    // the contract month (FOOrderExecutor), which the W1011 request sends as DATE
    public String getProductId() {
        return date;
    }

    public String getProductId2() {
        return date2;
    }

    /** The item as the foreign order page shows it (setItemDisplay: code and name). */
    public String getProductName() {
        return itemDisplay;
    }

    public String getQuantity() {
        return volume;
    }

    public String getRawData() {
        return rawData;
    }

    public String getRecom() {
        return recom;
    }

    public String getRollFlag() {
        return rollFlag;
    }

    public String getRollValue() {
        return rollValue;
    }

    public String getSMark() {
        return sMark;
    }

    public String getSecondBuySell() {
        return secondBuySell;
    }

    public String getSecondCallPutLabel() {
        return secondCallPutLabel;
    }

    public String getSecondContractMonth() {
        return date2;
    }

    public String getSecondExpiryLabel() {
        return secondExpiryLabel;
    }

    public String getSecondMonth() {
        return secondMonth;
    }

    public String getSecondMonthCode() {
        return secondMonth;
    }

    public String getSecondSettleLabel() {
        return secondSettleLabel;
    }

    public String getSecondSide() {
        return secondSide;
    }

    public String getSecondSideLabel() {
        return secondSideLabel;
    }

    public String getSecondSideName() {
        return secondSideName;
    }

    public String getSecondTradeType() {
        return buySell2;
    }

    public String getSessionKey() {
        return sessionKey;
    }

    public String getSettleCurrency() {
        return settleCurrency;
    }

    public String getSettleDate() {
        return settleDate;
    }

    public String getSettleLabel() {
        return settleLabel;
    }

    public String getSfba() {
        return sfba;
    }

    public String getSide() {
        return side;
    }

    public String getSide2() {
        return side2;
    }

    public String getSideLabel() {
        return sideLabel;
    }

    public String getSideName() {
        return sideName;
    }

    public String getSideText() {
        return sideText;
    }

    public String getSideText2() {
        return sideText2;
    }

    public String getSign() {
        return signedData;
    }

    /** The signature code a service provider's order carries (OptionOrderFragment): the order's signed data. */
    public String getCaSignCode() {
        return signedData;
    }

    // The order's signature is the signed data the order pages set.
    public String getSignature() {
        return signedData;
    }

    public String getSignedData() {
        return signedData;
    }

    public String getSn() {
        return sn;
    }

    public String getSpreadType() {
        return spreadType;
    }

    public String getSsr() {
        return ssr;
    }

    public String getState() {
        return state;
    }

    public String getStockId() {
        return marketCode;
    }

    public String getStockName() {
        return stockName;
    }

    public String getStockSymbol() {
        return stockSymbol;
    }

    public String getStockType() {
        return stockType;
    }

    public String getStop() {
        return stop;
    }

    public String getStopLossPrice() {
        return stopLossPrice;
    }

    public String getStopLossType() {
        return stopLossType;
    }

    public String getStrike2Text() {
        return strike2Text;
    }

    /**
     * Returns strikePrice only. setStrikePrice2 writes strikePrice2 for getStrikePrice2, and
     * setSecondStrikePrice writes secondStrikePrice.
     */
    public String getStrikePrice() {
        return strikePrice;
    }

    public String getStrikePrice2() {
        return strikePrice2;
    }

    public String getStrikePriceText() {
        return strikePriceText;
    }

    public String getStrikePriceText2() {
        return strikePriceText2;
    }

    public String getStrikeText() {
        return strikeText;
    }

    /** The quantity a reduce-volume order takes off (setAlterQty), sent as SUBVOL. */
    public String getSubVolume() {
        return alterQty;
    }

    public String getTCurrency() {
        return tCurrency;
    }

    /**
     * Returns the name stored by setTifName. Unlike getTimeInForce, it is not derived from
     * timeInForceCode, so the two can disagree.
     */
    public String getTifName() {
        return tifName;
    }

    public String getTimeInForceCode2() {
        return timeInForceCode2;
    }

    public String getTouch() {
        return touch;
    }

    public String getTouchBase() {
        return touchBase;
    }

    public String getTouchCondition() {
        return touchCondition;
    }

    public String getTouchDate() {
        return touchDate;
    }

    public String getTouchDenominator() {
        return touchDenominator;
    }

    public String getTouchDirection() {
        return touchDirection;
    }

    public String getTouchInterval() {
        return touchInterval;
    }

    public String getTouchMember() {
        return touchMember;
    }

    public String getTouchPrice() {
        return touchPrice;
    }

    public String getTouchPriceMember() {
        return touchPriceMember;
    }

    public String getTouchPriceUnit() {
        return touchPriceUnit;
    }

    public String getTouchTime() {
        return touchTime;
    }

    public String getTouchType() {
        return touchType;
    }

    public String getTouchVolume() {
        return touchVolume;
    }

    public String getTradeCurrency() {
        return tradeCurrency;
    }

    public String getTradeKind() {
        return tradeType;
    }

    public String getTradePassword() {
        return tradePassword;
    }

    public String getTradeType() {
        return tradeType;
    }

    public String getTradeTypeName() {
        return tradeTypeName;
    }

    public String getTradeTypeText() {
        return orderTypeName;
    }

    public String getTriggerPrice() {
        return triggerPrice;
    }

    public String getTriggerType() {
        return triggerType;
    }

    public String getTypeKind() {
        return typeKind;
    }

    public String getValidity() {
        return validity;
    }

    public String getVolume() {
        return volume;
    }

    public String getVolume2() {
        return volume2;
    }

    public void setAc(String value) {
        this.account = value;
    }

    public void setAccountName(String value) {
        this.accountTitle = value;
    }

    public void setAccountNo(String value) {
        this.accountTitle = value;
    }

    public void setAccountType(String value) {
        this.accountType = value;
    }

    public void setAon(String value) {
        this.aon = value;
    }

    public void setBid(String value) {
        this.branchId = value;
    }

    public void setBranchNo(String value) {
        this.dayTrade = value;
    }

    /**
     * Overwrites side, the same value that setSide and setBuySell write.
     */
    public void setBsCode(String value) {
        this.side = value;
    }

    public void setBsCode2(String value) {
        this.bsCode2 = value;
    }

    public void setBsName(String value) {
        this.bsName = value;
    }

    public void setBsName2(String value) {
        this.bsName2 = value;
    }

    public void setBuyFlag(String value) {
        this.buyFlag = value;
    }

    public void setBuySell(String value) {
        this.side = value;
    }

    public void setBuySell2(String value) {
        this.buySell2 = value;
    }

    public void setBuySellCode(String value) {
        this.buySellCode = value;
    }

    public void setBuySellLabel(String value) {
        this.buySellLabel = value;
    }

    public void setBuySellName(String value) {
        this.buySellName = value;
    }

    public void setBuySellName2(String value) {
        this.buySellName2 = value;
    }

    public void setBuySellText(String value) {
        this.buySellText = value;
    }

    public void setCBuy(String value) {
        this.cBuy = value;
    }

    public void setCaName(String value) {
        this.caName = value;
    }

    public void setCallPut(String value) {
        this.callPut = value;
    }

    public void setCallPut2(String value) {
        this.callPut2 = value;
    }

    public void setCallPutLabel(String value) {
        this.callPutLabel = value;
    }

    /**
     * Writes callPutText, so it and setCallPutText overwrite each other.
     */
    public void setCallPutName(String value) {
        this.callPutText = value;
    }

    public void setCallPutName2(String value) {
        this.callPut2Text = value;
    }

    public void setCallPutText(String value) {
        this.callPutText = value;
    }

    public void setCallPutText2(String value) {
        this.callPutText2 = value;
    }

    public void setCert(String value) {
        this.cert = value;
    }

    /**
     * Writes the same field as setCert and setCertificate. The value is stored as given, with no
     * decoding or check.
     */
    public void setCert64(String value) {
        this.cert = value;
    }

    public void setCertId(String value) {
        this.certId = value;
    }

    public void setCertOu(String value) {
        this.orgUnit = value;
    }

    public void setCertOwner(String value) {
        this.certOwner = value;
    }

    public void setCertSerial(String value) {
        this.caSerialNo = value;
    }

    public void setCertSubject(String value) {
        this.commonName = value;
    }

    public void setCertificate(String value) {
        this.cert = value;
    }

    public void setComboCode(String value) {
        this.comboCode = value;
    }

    /**
     * Writes timeInForceCode, so it changes what getTimeInForce returns. It does not touch
     * orderCondition or conditionCode.
     */
    public void setCondition(String value) {
        this.timeInForceCode = value;
    }

    public void setConditionLabel(String value) {
        this.conditionLabel = value;
    }

    public void setContractCode(String value) {
        this.contractCode = value;
    }

    public void setContractMonth(String value) {
        this.date = value;
    }

    public void setContractName(String value) {
        this.contractName = value;
    }

    public void setContractPrice(String value) {
        this.contractPrice = value;
    }

    public void setCpCode(String value) {
        this.cpCode = value;
    }

    public void setCpText(String value) {
        this.cpText = value;
    }

    public void setCrossFlag(String value) {
        this.crossFlag = value;
    }

    public void setCurrencyText(String value) {
        this.currencyText = value;
    }

    /**
     * Overwrites date, so it replaces any month, contract month or product id stored before. After
     * setDate("A"), getMonth returns "A".
     */
    public void setDate(String value) {
        this.date = value;
    }

    public void setDayTrade(String value) {
        this.dayTrade = value;
    }

    public void setDayTradeType(String value) {
        this.dayTradeType = value;
    }

    // the position kind's code (#F1OTRADE: 0 新倉, 1 平倉, ...), which the W1011 request sends as OTRADE
    public void setDealCondition(String value) {
        this.orderType = value;
    }

    public void setDisplayPrice(String value) {
        this.priceText = value;
    }

    public void setDisplayVolume(String value) {
        this.displayVolume = value;
    }

    public void setExchange(String value) {
        this.market = value;
    }

    public void setExchangeCode(String value) {
        this.market = value;
    }

    public void setExpiryDate(String value) {
        this.expiryDate = value;
    }

    public void setExpiryDate2(String value) {
        this.expiryDate2 = value;
    }

    public void setExtra(String value) {
        this.extra = value;
    }

    public void setExtra1(String value) {
        this.extra1 = value;
    }

    public void setExtra10(String value) {
        this.extra10 = value;
    }

    public void setExtra2(String value) {
        this.extra2 = value;
    }

    public void setExtra3(String value) {
        this.extra3 = value;
    }

    public void setExtra4(String value) {
        this.extra4 = value;
    }

    public void setExtra5(String value) {
        this.extra5 = value;
    }

    public void setExtra6(String value) {
        this.extra6 = value;
    }

    public void setExtra7(String value) {
        this.extra7 = value;
    }

    public void setExtra8(String value) {
        this.extra8 = value;
    }

    public void setExtra9(String value) {
        this.extra9 = value;
    }

    public void setFirstLegText(String value) {
        this.firstLegText = value;
    }

    public void setGtc(String value) {
        this.gtc = value;
    }

    public void setGtcDate(String value) {
        this.gtcDate = value;
    }

    public void setId(String value) {
        this.idNumber = value;
    }

    public void setIdName(String value) {
        this.idName = value;
    }

    public void setIp(String value) {
        this.ip = value;
    }

    /**
     * Stores into marketCode without the leading "*" stripping that setMarketCode applies. After
     * setItemCode("*2330"), getMarketCode returns "*2330".
     */
    public void setItemCode(String value) {
        this.marketCode = value;
    }

    public void setItemDisplay(String value) {
        this.itemDisplay = value;
    }

    public void setItemName(String value) {
        this.itemName = value;
    }

    /**
     * Writes orderPrice, the same field that setOrderPrice and setPriceFlag write, so the last of
     * the three wins.
     */
    public void setLimitPrice(String value) {
        this.orderPrice = value;
    }

    public void setMarket(String value) {
        this.market = value;
    }

    public void setMarketType(String value) {
        this.marketType = value;
    }

    public void setMonth(String value) {
        this.date = value;
    }

    public void setMonth2(String value) {
        this.month2 = value;
    }

    public void setMonth2Code(String value) {
        this.month2Code = value;
    }

    /**
     * Writes month2Text, which getMonth2Text reads. month2 and month2Code are set separately by
     * setMonth2 and setMonth2Code.
     */
    public void setMonth2CodeDisplay(String value) {
        this.month2Text = value;
    }

    public void setMonthCode(String value) {
        this.date = value;
    }

    public void setMonthCodeDisplay(String value) {
        this.monthText = value;
    }

    public void setMonthText(String value) {
        this.monthText = value;
    }

    public void setMonthText2(String value) {
        this.monthText2 = value;
    }

    public void setOpenClose(String value) {
        this.openClose = value;
    }

    public void setOpenCloseLabel(String value) {
        this.openCloseLabel = value;
    }

    public void setOrcnValue(String value) {
        this.orcnValue = value;
    }

    public void setOrderCertSerial(String value) {
        this.orderCertSerial = value;
    }

    public void setOrderCondition(String value) {
        this.orderCondition = value;
    }

    public void setOrderMark(String value) {
        this.orderMark = value;
    }

    public void setOrderNo(String value) {
        this.orderNo = value;
    }

    public void setOrderPrice(String value) {
        this.orderPrice = value;
    }

    public void setOrderQty(String value) {
        this.originalVolume = value;
    }

    /**
     * Writes volume. setOrderVolume writes orderVolume and setOrderQty writes originalVolume, so
     * the three similar names reach three different fields.
     */
    public void setOrderQuantity(String value) {
        this.volume = value;
    }

    public void setOrderType(String value) {
        this.orderType = value;
    }

    public void setOrderTypeText(String value) {
        this.orderTypeText = value;
    }

    /** The order condition (ROD "", FOK "1", IOC "2") as the stop pages give it; the request builder reads getOrderCondition. */
    public void setOrderValidity(String value) {
        this.orderCondition = value;
    }

    public void setOrderVolume(String value) {
        this.orderVolume = value;
    }

    public void setOtradeCode(String value) {
        this.otradeCode = value;
    }

    public void setOtradeType(String value) {
        this.otradeType = value;
    }

    public void setOu(String value) {
        this.orgUnit = value;
    }

    public void setPositionCode(String value) {
        this.positionCode = value;
    }

    public void setPositionType(String value) {
        this.positionType = value;
    }

    public void setPrice(String value) {
        this.price = value;
    }

    public void setPriceDenominator(String value) {
        this.priceDenominator = value;
    }

    public void setPriceDisplay(String value) {
        this.priceDisplay = value;
    }

    /**
     * Stores the whole argument as orderPrice and replaces any price set before.
     */
    public void setPriceFlag(String value) {
        this.orderPrice = value;
    }

    public void setPriceLabel(String value) {
        this.priceLabel = value;
    }

    public void setPriceLimit(String value) {
        this.priceLimit = value;
    }

    public void setPriceMember(String value) {
        this.priceMember = value;
    }

    public void setPriceRatio(String value) {
        this.priceRatio = value;
    }

    public void setPriceStr(String value) {
        this.priceStr = value;
    }

    public void setPriceText(String value) {
        this.priceText = value;
    }

    public void setPriceType(String value) {
        this.priceType = value;
    }

    public void setPriceUnit(String value) {
        this.priceUnit = value;
    }

    public void setPriceValue(String value) {
        this.priceValue = value;
    }

    /**
     * Writes marketCode directly, as setItemCode does, with no "*" stripping.
     */
    public void setProductCode(String value) {
        this.marketCode = value;
    }

    public void setProductId(String value) {
        this.date = value;
    }

    public void setProductId2(String value) {
        this.date2 = value;
    }

    public void setProductName(String value) {
        this.itemDisplay = value;
    }

    public void setQuantity(String value) {
        this.volume = value;
    }

    public void setRawData(String value) {
        this.rawData = value;
    }

    public void setRecordStockCode(String value) {
        this.recordStockCode = value;
    }

    public void setSecondBuySellName(String value) {
        this.secondBuySellName = value;
    }

    public void setSecondCallPut(String value) {
        this.secondCallPut = value;
    }

    public void setSecondCallPutText(String value) {
        this.secondCallPutText = value;
    }

    public void setSecondContractMonth(String value) {
        this.date2 = value;
    }

    public void setSecondContractPrice(String value) {
        this.secondContractPrice = value;
    }

    public void setSecondMonth(String value) {
        this.secondMonth = value;
    }

    public void setSecondMonthCode(String value) {
        this.secondMonth = value;
    }

    public void setSecondSide(String value) {
        this.secondSide = value;
    }

    public void setSecondSideName(String value) {
        this.secondSideName = value;
    }

    public void setSecondSideText(String value) {
        this.secondSideText = value;
    }

    public void setSecondStrikePrice(String value) {
        this.secondStrikePrice = value;
    }

    public void setSecondTradeType(String value) {
        this.buySell2 = value;
    }

    public void setSellFlag(String value) {
        this.sellFlag = value;
    }

    public void setSerialNo(String value) {
        this.openClose = value;
    }

    public void setSettleCurrency(String value) {
        this.settleCurrency = value;
    }

    public void setSettleDate(String value) {
        this.settleDate = value;
    }

    public void setSide(String value) {
        this.side = value;
    }

    public void setSide2(String value) {
        this.side2 = value;
    }

    public void setSideName(String value) {
        this.sideName = value;
    }

    public void setSideText(String value) {
        this.sideText = value;
    }

    public void setSideText2(String value) {
        this.sideText2 = value;
    }

    public void setSign(String value) {
        this.signedData = value;
    }

    public void setSignCertSerial(String value) {
        this.signCertSerial = value;
    }

    public void setSignature(String value) {
        this.signedData = value;
    }

    public void setSignedData(String value) {
        this.signedData = value;
    }

    /**
     * Another direct writer of marketCode. A leading "*" is kept.
     */
    public void setStockCode(String value) {
        this.marketCode = value;
    }

    /**
     * Writes marketCode directly, so setStockId("*A") leaves getStockId returning "*A", whereas
     * setMarketCode("*A") would store "A".
     */
    public void setStockId(String value) {
        this.marketCode = value;
    }

    public void setStockName(String value) {
        this.stockName = value;
    }

    public void setStockType(String value) {
        this.stockType = value;
    }

    public void setStopLossPrice(String value) {
        this.stopLossPrice = value;
    }

    public void setStopLossType(String value) {
        this.stopLossType = value;
    }

    public void setStrikeDisplay(String value) {
        this.strikeText = value;
    }

    public void setStrikeDisplay2(String value) {
        this.strike2Text = value;
    }

    public void setStrikePrice(String value) {
        this.strikePrice = value;
    }

    public void setStrikePrice2(String value) {
        this.strikePrice2 = value;
    }

    public void setStrikePriceText(String value) {
        this.strikePriceText = value;
    }

    public void setStrikePriceText2(String value) {
        this.strikePriceText2 = value;
    }

    public void setSubAccountCode(String value) {
        this.subAccountCode = value;
    }

    /**
     * setTifCode, setTimeInForce, setCondition and setTimeInForceCode all write timeInForceCode,
     * and none of them checks the value.
     */
    public void setTifCode(String value) {
        this.timeInForceCode = value;
    }

    public void setTifName(String value) {
        this.tifName = value;
    }

    /**
     * Takes the raw code ("1", "2" or anything else), not the label that getTimeInForce returns.
     */
    public void setTimeInForce(String value) {
        this.timeInForceCode = value;
    }

    /**
     * Stores display text only. getTimeInForce derives its label from timeInForceCode and ignores
     * this field.
     */
    public void setTimeInForceText(String value) {
        this.timeInForceText = value;
    }

    public void setTouch(String value) {
        this.touch = value;
    }

    public void setTouchCondition(String value) {
        this.touchCondition = value;
    }

    public void setTouchDenominator(String value) {
        this.touchDenominator = value;
    }

    public void setTouchMember(String value) {
        this.touchMember = value;
    }

    public void setTouchPrice(String value) {
        this.touchPrice = value;
    }

    public void setTouchPriceMember(String value) {
        this.touchPriceMember = value;
    }

    public void setTouchPriceUnit(String value) {
        this.touchPriceUnit = value;
    }

    public void setTouchType(String value) {
        this.touchType = value;
    }

    public void setTradeDate(String value) {
        this.tradeDate = value;
    }

    public void setTradeKind(String value) {
        this.tradeType = value;
    }

    public void setTradeKindText(String value) {
        this.tradeKindText = value;
    }

    public void setTradePassword(String value) {
        this.tradePassword = value;
    }

    public void setTradeType(String value) {
        this.tradeType = value;
    }

    public void setTradeTypeCode(String value) {
        this.tradeTypeCode = value;
    }

    public void setTradeTypeName(String value) {
        this.tradeTypeName = value;
    }

    public void setTriggerPrice(String value) {
        this.triggerPrice = value;
    }

    public void setTriggerType(String value) {
        this.triggerType = value;
    }

    public void setUnit(String value) {
        this.lotSize = value;
    }

    /**
     * Writes validity only. The order condition set by setOrderValidity and the time-in-force code
     * are separate fields.
     */
    public void setValidity(String value) {
        this.validity = value;
    }

    public void setVolume(String value) {
        this.volume = value;
    }

    /**
     * The public fields from here to afterHours have no accessors except currencyCode, which
     * getCurrencyCode reads. The copy constructor does not copy them and the Parcel does not carry
     * them; only clone does.
     */
    public String seldaRexFlag = "";

    public String displayCode = "";

    public String signDate = "";

    public String orderParam = "";

    public String marketPrice = "";

    public String currency = "";

    public String fMarket = "";

    public String tradeTimeType = "";

    public String afterHoursFlag = "";

    /**
     * Public and also returned by getCurrencyCode. With no setter, callers assign it directly.
     */
    public String currencyCode = "";

    public String afterHours = "";
    // End of accessors.

    // Accessors the order pages call (session 2): the missing halves of the pairs above,

    // other names of the fields the request builders read, and the values only the pages keep.

    public void setTradeTypeText(String value) {
        this.orderTypeName = value;
    }

    public void setOrderKind(String value) {
        this.orderKind = value;
    }

    public void setOrderTypeName(String value) {
        this.orderTypeName = value;
    }

    public void setCommonName(String value) {
        this.commonName = value;
    }

    public void setCaSerial(String value) {
        this.caSerial = value;
    }

    public void setAccount(String value) {
        this.account = value;
    }

    public void setOrderKey(String value) {
        this.orderKey = value;
    }

    public void setOrderTime(String value) {
        this.orderTime = value;
    }

    public void setAccountCode(String value) {
        this.accountCode = value;
    }

    public void setPosition(String value) {
        this.position = value;
    }

    public void setConditionCode(String value) {
        this.conditionCode = value;
    }

    /**
     * Returns what setPriceValue stores. It is separate from price, priceText and orderPrice.
     */
    public String getPriceValue() {
        return priceValue;
    }

    public String getComboCode() {
        return comboCode;
    }

    /**
     * Another reader of marketCode, the field that setStockCode writes without "*" stripping.
     */
    public String getStockCode() {
        return marketCode;
    }

    public String getAccountNo() {
        return accountTitle;
    }

    public String getPriceType() {
        return priceType;
    }

    public String getTifCode() {
        return timeInForceCode;
    }

    public String getMarketType() {
        return marketType;
    }

    public String getExpiryDate() {
        return expiryDate;
    }

    public String getBranchNo() {
        return branchNo;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    /**
     * Like the rest of the accessor block, these start as "", and the copy constructor and the
     * Parcel leave them out.
     */
    private String orderData = "";

    private String orderRef = "";

    private String accountId = "";

    private String extraFlag = "";

    private String priceCode = "";

    private String shares = "";


    private String accountSuffix = "";

    private String subAccount = "";

    private String certData = "";

    private String clientQty = "";

    private String alterQty = "";

    private String orderDate = "";

    private String code = "";

    private String userId = "";

    private String phone = "";

    private String email = "";

    private String shareUnit = "";

    private String dt = "";

    private String db = "";

    /**
     * Declared after the methods that use it, which Java allows for fields. setAccountTitle,
     * setAccountName and setAccountNo write it.
     */
    private String accountTitle = "";

    private String buyCheckedFlag = "";

    private String optionFlag = "";

    private String extraField1 = "";

    private String extraField2 = "";

    private String extraField3 = "";

    private String extraField4 = "";

    private String extraField5 = "";

    private String extraField6 = "";

    private String extraField7 = "";

    private String extraField8 = "";

    private String extraField9 = "";

    private String extraField10 = "";


    private String data = "";

    private String orderSide = "";

    private String priceNumerator = "";

    private String touchPriceDenominator = "";

    private String touchPriceNumerator = "";

    private String contractNo = "";

    private String specUrl = "";

    private String segment = "";

    private String serialNumber = "";

    private String codePrefix = "";

    private String codeSuffix = "";

    private String checkCode = "";

    private String orderCode = "";

    private String alterPrice = "";

    private String certType = "";

    private String actionCode = "";

    private String remainVolume = "";

    private String clientInfo = "";

    private String rawSign = "";

    private String caSignUser = "";

    private String stockTitle = "";

    private String orderCategory = "";

    private String sessionType = "";

    private String overBuy = "";

    private String priceLocked = "";

    private String memo = "";

    private String waitingOrder = "";

    private String resultMessage = "";

    private String payType = "";

    private String tradeFlag = "";

    private String fundNo = "";

    private String marketFlag = "";

    private String priceStep = "";

    private String clientNumerator = "";

    public String getOrderData() {
        return orderData;
    }

    public void setOrderData(String value) {
        this.orderData = value;
    }

    public String getOrderRef() {
        return orderRef;
    }

    public void setOrderRef(String value) {
        this.orderRef = value;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String value) {
        this.accountId = value;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String value) {
        this.shares = value;
    }

    public String getExtraFlag() {
        return extraFlag;
    }

    public void setExtraFlag(String value) {
        this.extraFlag = value;
    }

    public String getPriceCode() {
        return priceCode;
    }

    public void setPriceCode(String value) {
        this.priceCode = value;
    }

    /**
     * Lots are stored in volume, so getLots always equals getVolume and getQuantity.
     */
    public String getLots() {
        return volume;
    }

    public void setLots(String value) {
        this.volume = value;
    }

    public void setAccountSuffix(String value) {
        this.accountSuffix = value;
    }

    public void setSubAccount(String value) {
        this.subAccount = value;
    }

    public void setCertData(String value) {
        this.certData = value;
    }

    public void setClientQty(String value) {
        this.clientQty = value;
    }

    public void setAlterQty(String value) {
        this.alterQty = value;
    }

    public void setOrderDate(String value) {
        this.orderDate = value;
    }

    public void setCode(String value) {
        this.code = value;
    }

    public void setUserId(String value) {
        this.userId = value;
    }

    public void setPhone(String value) {
        this.phone = value;
    }

    public void setEmail(String value) {
        this.email = value;
    }

    /**
     * Writes orderNo, the same field that setOrderNo writes and getOrderNo reads.
     */
    public void setHid(String value) {
        this.orderNo = value;
    }

    public void setShareUnit(String value) {
        this.shareUnit = value;
    }

    public void setDt(String value) {
        this.dt = value;
    }

    public void setDb(String value) {
        this.db = value;
    }

    public void setAccountTitle(String value) {
        this.accountTitle = value;
    }

    public void setBuyCheckedFlag(String value) {
        this.buyCheckedFlag = value;
    }

    public void setOptionFlag(String value) {
        this.optionFlag = value;
    }

    public void setExtraField1(String value) {
        this.extraField1 = value;
    }

    public void setExtraField2(String value) {
        this.extraField2 = value;
    }

    public void setExtraField3(String value) {
        this.extraField3 = value;
    }

    public void setExtraField4(String value) {
        this.extraField4 = value;
    }

    public void setExtraField5(String value) {
        this.extraField5 = value;
    }

    public void setExtraField6(String value) {
        this.extraField6 = value;
    }

    public void setExtraField7(String value) {
        this.extraField7 = value;
    }

    public void setExtraField8(String value) {
        this.extraField8 = value;
    }

    public void setExtraField9(String value) {
        this.extraField9 = value;
    }

    public void setExtraField10(String value) {
        this.extraField10 = value;
    }

    public void setData(String value) {
        this.data = value;
    }

    public void setOrderSide(String value) {
        this.orderSide = value;
    }

    public void setPriceNumerator(String value) {
        this.priceNumerator = value;
    }

    public void setTouchPriceDenominator(String value) {
        this.touchPriceDenominator = value;
    }

    public void setTouchPriceNumerator(String value) {
        this.touchPriceNumerator = value;
    }

    public void setContractNo(String value) {
        this.contractNo = value;
    }

    public void setSpecUrl(String value) {
        this.specUrl = value;
    }

    public void setSegment(String value) {
        this.segment = value;
    }

    public void setSerialNumber(String value) {
        this.serialNumber = value;
    }

    public void setCodePrefix(String value) {
        this.codePrefix = value;
    }

    public void setCodeSuffix(String value) {
        this.codeSuffix = value;
    }

    public void setCheckCode(String value) {
        this.checkCode = value;
    }

    public void setOrderCode(String value) {
        this.orderCode = value;
    }

    public void setAlterPrice(String value) {
        this.alterPrice = value;
    }

    public void setCertType(String value) {
        this.certType = value;
    }

    public void setActionCode(String value) {
        this.actionCode = value;
    }

    public void setRemainVolume(String value) {
        this.remainVolume = value;
    }

    public void setClientInfo(String value) {
        this.clientInfo = value;
    }

    public void setRawSign(String value) {
        this.rawSign = value;
    }

    public void setCaSignUser(String value) {
        this.caSignUser = value;
    }

    public void setStockTitle(String value) {
        this.stockTitle = value;
    }

    public void setOrderCategory(String value) {
        this.orderCategory = value;
    }

    public void setSessionType(String value) {
        this.sessionType = value;
    }

    public void setOverBuy(String value) {
        this.overBuy = value;
    }

    public void setPriceLocked(String value) {
        this.priceLocked = value;
    }

    public void setMemo(String value) {
        this.memo = value;
    }

    public void setWaitingOrder(String value) {
        this.waitingOrder = value;
    }

    public void setResultMessage(String value) {
        this.resultMessage = value;
    }

    public String getPayType() {
        return payType;
    }

    public String getTradeFlag() {
        return tradeFlag;
    }

    public String getFundNo() {
        return fundNo;
    }

    public String getMarketFlag() {
        return marketFlag;
    }

    public String getPriceStep() {
        return priceStep;
    }

    public String getClientNumerator() {
        return clientNumerator;
    }

    /**
     * Writes caCommonName only. commonName, which setCommonName or setCertSubject sets, is
     * separate.
     */
    public void setCaCommonName(String value) {
        this.caCommonName = value;
    }

    public void setCaSerialNo(String value) {
        this.caSerialNo = value;
    }

    public void setOrgUnit(String value) {
        this.orgUnit = value;
    }

    public void setCn(String value) {
        this.cn = value;
    }

    /**
     * Declared last and, like the fields above it, outside the Parcel and the copy constructor, so
     * only clone carries it.
     */
    private String certExpiry = "";

    public void setCertExpiry(String value) {
        this.certExpiry = value;
    }
}
