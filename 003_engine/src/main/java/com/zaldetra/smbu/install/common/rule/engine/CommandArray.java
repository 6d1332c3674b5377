package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.install.utility.platform.OperatingSystem;
import com.zaldetra.install.utility.platform.windows.WindowsOperatingSystemFamily;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds a process argument list token by token. On Windows, tokens with whitespace are
 * double-quoted. Tokens added through appendPassword are masked in toString.
 */
public class CommandArray
{
	private final List<String> buffer = new ArrayList<String>();
	/**
	 * Positions in buffer of password tokens. toString checks each index against this list.
	 */
	private final List<Integer> passwordFields = new ArrayList<Integer>();
	private final boolean isWindows;

	/**
	 * Constructs an empty command array.
	 */
	public CommandArray()
	{
		OperatingSystem os = new OperatingSystem();
		isWindows = WindowsOperatingSystemFamily.isMember(os);
	}

	/**
	 * Constructs a command array with the specified exectuable as the first item.
	 * 
	 * @param exe
	 *            The executable file should exist.
	 * @throws IllegalArgumentException
	 *             if the executable does not exist.
	 */
	public CommandArray(File exe)
	{
		// Fails before anything is added, so the array never starts with a missing executable.
		if (!exe.exists())
		{
			throw new IllegalArgumentException("Executable '" + exe.getPath() + "' does not exist");
		}

		OperatingSystem os = new OperatingSystem();
		isWindows = WindowsOperatingSystemFamily.isMember(os);

		// On Windows the executable path is always quoted, even when it has no spaces.
		if (isWindows)
		{
			buffer.add(ParsingHelper.doubleQuote(exe.getAbsolutePath()));
		}
		else
		{
			buffer.add(exe.getAbsolutePath());
		}
	}

	/**
	 * "Appends" the specified command token to this command array. If the current platform is
	 * Microsoft Windows based and whitespaces are detected in the specified command token,
	 * it will be quoted and added to the command array.
	 * 
	 * @param arg
	 */
	public void append(String arg)
	{
		if (arg == null)
		{
			throw new IllegalArgumentException();
		}

		// Trimming happens before the whitespace test, so only inner whitespace triggers quoting.
		arg = arg.trim();

		// On Windows an empty token is also quoted, so it stays as an explicit empty argument.
		if (isWindows && (ParsingHelper.containsWhitespace(arg) || arg.length() == 0))
		{
			buffer.add(ParsingHelper.doubleQuote(arg));
		}
		else
		{
			buffer.add(arg);
		}
	}

	/**
	 * Appends the specified password as a command token in this command array. This method
	 * behaves just like the <code>append</code> method, except that those command tokens added
	 * through this method will be replaced by textual placeholders when outputting the array.
	 * 
	 * @param s
	 *            non null.
	 */
	public void appendPassword(String s)
	{
		append(s);
		// Must come after append, so that size - 1 is the index of the token just added.
		passwordFields.add(Integer.valueOf(buffer.size() - 1));
	}

	public synchronized String[] toStringArray()
	{
		String[] commandArray = new String[buffer.size()];
		for (int i = 0; i < commandArray.length; i++)
		{
			commandArray[i] = buffer.get(i);
		}
		return commandArray;
	}

	@Override
	public String toString()
	{
		StringBuilder builder = new StringBuilder();

		int i = 0;
		for (String s : buffer)
		{
			if (passwordFields.contains(i))
			{
				builder.append("<not_displayed>");
			}
			else
			{
				builder.append(s);
			}
			builder.append(" ");
			i++;
		}

		// trim drops the separator appended after the last token.
		return builder.toString().trim();
	}

	/**
	 * Returns the backing list itself, not a copy.
	 */
	public List<String> getCommands()
	{
		return buffer;
	}
}
