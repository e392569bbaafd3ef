package com.drateto.securities.object;

/**
 * The order-safety switches of the order settings: slot idx of the broker's order setup.
 */
public interface OrderSafetySetting {
	boolean isFeatureEnabled(int idx);
}
