/*
 * Three device kinds carry ranks 1 to 3; rank 1 is a phone and any higher rank means pad or tv.
 */
package com.drateto.securities.object;

public enum Device {

    phone(1), pad(2), tv(3);

    private int value;

    private Device(int value) {
        this.value = value;
    }

    public boolean isPadOrTv() {
        return value > 1;
    }

    public boolean isPhone() {
        return value == 1;
    }
}
