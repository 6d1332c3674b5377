package com.zaldetra.install.configuration;

/**
 * One entry read from a configuration file, such as a key or a value of a registry export.
 */
public abstract class AbstractEntry
{
}
