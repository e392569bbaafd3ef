/*
 * Turns a string such as "$SS1(...)" into a web command object. parse takes the text before the
 * first "(" as the command name, and create maps that name to a command. parse then hands the
 * whole original string to the command's showMessage.
 */
package app.account.command;

import android.text.TextUtils;

import com.drateto.securities.model.AccountWebCommand;

import account.command.EpWebCommand;
import account.command.EsWebCommand;
import account.command.FsWebCommand;
import account.command.SsWebCommand;

public class CommandParser {
	public static AccountWebCommand parse(String param)
	{
		if (TextUtils.isEmpty(param)) return null;

		// Only the text before the first "(" names the command; a non-empty param with no "("
		// names no command.
		int open = param.indexOf("(");
		if (open < 0) return null;
		String cString = param.substring(0, open);
		AccountWebCommand cmd = create(cString);
		if (cmd != null) cmd.showMessage(param);
		return cmd;
	}

	static AccountWebCommand create(String param)
	{
		if (TextUtils.isEmpty(param)) return null;

		AccountWebCommand cmd = null;

		// A trailing "1" gives the same command type with processing turned on. "$EP" has no such
		// variant, and any other name falls through to null.
		if (param.equals("$SS") || param.equals("$SS1"))
		{
			cmd = new SsWebCommand();
			if (param.equals("$SS1")) cmd.setProcessing(true);
		}
		else if (param.equals("$FS") || param.equals("$FS1"))
		{
			cmd = new FsWebCommand();
			if (param.equals("$FS1")) cmd.setProcessing(true);
		}
		else if (param.equals("$ES") || param.equals("$ES1"))
		{
			cmd = new EsWebCommand();
			if (param.equals("$ES1")) cmd.setProcessing(true);
		}
		else if (param.equals("$EP"))
		{
			cmd = new EpWebCommand();
		}

		return cmd;
	}
}
