package com.zaldetra.smbu.install.common.rule.engine;

import com.zaldetra.install.utility.net.NetHelper;
import com.zaldetra.install.utility.parsing.ParsingHelper;
import com.zaldetra.smbu.install.common.rule.engine.rik.RikUtil;

/**
 * Immutable AR server connection settings. The constructor validates and normalises each value, so
 * no getter returns null.
 */
public final class ArServerConnectionArguments
{
	public static final String DEFAULT_PORT = "0";
	public static final String DEFAULT_SOCKET = "0";

	private final String host;
	private final String port;
	private final String user;
	private final String password;
	private final String socket;

	/**
	 * Constructs a connection argument instance with the specified AR server
	 * connection properties. The port value (if specified), will be treated as
	 * the server port. If a port is not explicitly mentioned, the default will
	 * be used to make ARS connections.
	 * 
	 * @param user
	 * @param password
	 * @param host
	 * @param port
	 */
	public ArServerConnectionArguments(String user, String password, String host, String port)
	{
		this(user, password, host, port, DEFAULT_SOCKET);
	}

	/**
	 * Constructs a connection argument instance with the specified AR server
	 * connection properties. The port value (if specified), will be treated as
	 * the server port. If a port is not explicitly mentioned, the default will
	 * be used to make ARS connections.
	 * 
	 * @param user
	 * @param password
	 * @param host
	 * @param port
	 * @param socket
	 */
	public ArServerConnectionArguments(String user, String password, String host, String port, String socket)
	{
		// Host and user are mandatory and fail fast with IllegalArgumentException, before port or
		// socket are examined.
		if (ParsingHelper.isNullOrEmpty(host, true))
		{
			throw new IllegalArgumentException("INVALID HOST");
		}

		if (ParsingHelper.isNullOrEmpty(user, true))
		{
			throw new IllegalArgumentException("INVALID USER");
		}

		// A missing port falls back to "0" instead of failing. A supplied port must pass
		// NetHelper.isValidPort or construction fails.
		if (ParsingHelper.isNullOrEmpty(port, true))
		{
			this.port = DEFAULT_PORT;
		}
		else if (NetHelper.isValidPort(port))
		{
			this.port = port;
		}
		else
		{
			throw new IllegalArgumentException("PORT VALUE NOT BETWEEN 0 AND 65535");
		}

		// The socket follows the same rule as the port: blank becomes "0", otherwise it must be a
		// valid port.
		if (ParsingHelper.isNullOrEmpty(socket, true))
		{
			this.socket = DEFAULT_SOCKET;
		}
		else
		{
			if (NetHelper.isValidPort(socket))
			{
				this.socket = socket;
			}
			else
			{
				throw new IllegalArgumentException("SOCKET VALUE NOT BETWEEN 0 AND 65535");
			}
		}

		this.user = user;
		this.host = host;
		// An absent password is stored as "" so callers never have to null-check it.
		this.password = ParsingHelper.isNullOrEmpty(password, true) ? "" : password;
	}

	/**
	 * Runs veradmin with these arguments. Any result type other than COMPLETED, or any non-zero
	 * exit code, gives false.
	 */
	public boolean testConnection()
	{
		ProcessExecutionResult result = RikUtil.veradmin(this);
		return result.getResultType() == ProcessExecutionResult.ResultType.COMPLETED && result.getExitCode() == 0;
	}

	public String getHost()
	{
		return host;
	}

	public String getPassword()
	{
		return password;
	}

	public String getPort()
	{
		return port;
	}

	public String getSocket()
	{
		return socket;
	}

	public String getUser()
	{
		return user;
	}

	@Override
	public String toString()
	{
		final StringBuilder buffer = new StringBuilder();
		buffer.append("[host=");
		buffer.append(this.host);
		buffer.append(",port=");
		buffer.append(this.port);
		buffer.append(",socket=");
		buffer.append(this.socket);
		buffer.append(",user=");
		buffer.append(this.user);
		// The password is masked so this string can be written to logs.
		buffer.append(",password=<not_displayed>");
		buffer.append("]");
		return buffer.toString();
	}
}
