/*
 * Callback contract for order and deal messages. Implementers learn when a message of either type
 * is added or changed, report whether they are active, and can send a message tagged with a
 * version and business type.
 */
package com.drateto.securities.accounts;

public abstract interface IActiveMessage {
	
	public static enum ActiveType {
		ORDER,
		DEAL;
	}

	public abstract void onMessageAdded(final IActiveMessage.ActiveType type, final Object messageBody);

    public abstract void onMessageChanged(final IActiveMessage.ActiveType type, final Object messageBody);

    public abstract boolean isActive();
    
    public abstract void sendMessage2(final String version, final String businessType, final String message, final Object messageBody);
}
