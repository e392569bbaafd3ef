package com.drateto.securities.object;

/**
 * The order settings as the order box reads them: whether slot idx of the order setup is on.
 */
public interface OrderBoxSettings {
	boolean isEnabled(int idx);
}
