/*
 * Immutable wrapper around one Type value; the constructor accepts any value, null included.
 */
package com.zaldetra.smbu.install.common.rule.engine;

public class InstallMode
{

	public enum Type
	{
		FRESH, UPGRADE, PATCH, OVERWRITE, LANGUAGEPACK
	};

	private final Type installMode;

	public InstallMode(Type installMode)
	{
		this.installMode = installMode;
	}

	public Type getType()
	{
		return installMode;
	}
}
