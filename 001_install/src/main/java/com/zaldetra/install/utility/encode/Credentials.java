package com.zaldetra.install.utility.encode;

/**
 * A login and its password, kept as given.
 */
public class Credentials
{
    private String login_;
    private String password_;

    public Credentials(String login, String password)
    {
        login_ = login;
        password_ = password;
    }

    public String getLogin()
    {
        return login_;
    }

    /**
     * Returns the password as plain text.
     */
    public String getDecryptedPassword()
    {
        return password_;
    }
}
