package com.drateto.variable;

public enum TelecomCharge {
        INTERNET(0),
        CHT(1),
        FET(2),
        VIBO(3),
        QMA(4),
        TCC(5);

        private final int type;

        TelecomCharge(int type) {
                this.type = type;
        }

        /**
         * Each type number maps to the carrier declared with it, 0 to 5. The type field is not
         * consulted here.
         */
        public static TelecomCharge fromType(int type) {
                // Any value outside the switch, such as -1 or 6, yields INTERNET.
                TelecomCharge result = INTERNET; // 預設 fallback
                switch(type) {
                        case 0:
                                result = INTERNET;
                                break;
                        case 1:
                                result = CHT;
                                break;
                        case 2:
                                result = FET;
                                break;
                        case 3:
                                result = VIBO;
                                break;
                        case 4:
                                result = QMA;
                                break;
                        case 5:
                                result = TCC;
                                break;
                        default:
                                result = INTERNET;
                                break;
                }
                return result;
        }
}
