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
         * Type 2 maps to VIBO, 3 to QMA and 4 to TCC, so FET and type 5 are never returned and
         * fall back to INTERNET. The type field is not consulted here.
         */
        public static TelecomCharge fromType(int type) {
                // Any value outside the switch, such as -1 or 5, yields INTERNET.
                TelecomCharge result = INTERNET; // 預設 fallback
                switch(type) {
                        case 0:
                                result = INTERNET;
                                break;
                        case 1:
                                result = CHT;
                                break;
                        case 2:
                                result = VIBO;
                                break;
                        case 3:
                                result = QMA;
                                break;
                        case 4:
                                result = TCC;
                                break;
                        default:
                                result = INTERNET;
                                break;
                }
                return result;
        }
}
