package com.zaldetra.install.utility.io;

import com.zaldetra.install.utility.encode.Credentials;

/**
 * The server an operation runs against and the credentials to use there.
 */
public class ServerConnectionInformation
{
    /**
     * The kinds of credentials a server connection holds.
     */
    public enum CredentialsType
    {
        DEFAULT
    }

    private String server_;
    private Credentials credentials_;

    public ServerConnectionInformation(String server, Credentials credentials)
    {
        server_ = server;
        credentials_ = credentials;
    }

    public String getServer()
    {
        return server_;
    }

    /**
     * Returns the credentials of the given kind, null when there are none.
     */
    public Credentials getCredentialsValue(CredentialsType type)
    {
        return type == CredentialsType.DEFAULT ? credentials_ : null;
    }
}
