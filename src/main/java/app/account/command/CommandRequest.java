/*
 * Holds a named request with its argument, a result that starts empty and a ready flag that starts
 * false; isReload tests command for "$RELOAD".
 */
package app.account.command;

import android.text.TextUtils;

public class CommandRequest {
	public String name;
	public String argument;
	public String result;
	public String command;
	public boolean ready;

	public CommandRequest(String name, String argument) {
		this.name = name;
		this.argument = argument;

		ready = false;
		result = "";
	}

	public boolean isReload() {
		return !TextUtils.isEmpty(command) && command.equals("$RELOAD");
	}
}
