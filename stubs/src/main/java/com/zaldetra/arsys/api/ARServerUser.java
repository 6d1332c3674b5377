package com.zaldetra.arsys.api;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.arserver.ArServerData;

/**
 * Stand-in for the AR Java API's server connection, which can't be had here: logs in to the AR
 * server data ({@link ArServerData}; system property ar.server.data or environment variable
 * AR_SERVER_DATA name the file) and queries its form entries.
 */
public class ARServerUser
{
    /**
     * One term of a qualification: {@code '<fieldId>' = "<value>"}, then AND or the end.
     */
    private static final Pattern TERM =
            Pattern.compile("\\s*'(\\d+)'\\s*=\\s*\"([^\"]*)\"\\s*(AND\\b|$)", Pattern.CASE_INSENSITIVE);

    private final ArServerData data_;
    private final boolean administrator_;

    /**
     * Connects and logs in.
     *
     * @param user the user name
     * @param password the password
     * @param locale the locale (not used)
     * @param server the server name
     * @param port the port (not used)
     * @throws ARException when the server is unknown or not running, or the login fails
     */
    public ARServerUser(String user, String password, String locale, String server, int port) throws ARException
    {
        try
        {
            data_ = ArServerData.load();
        }
        catch (IOException e)
        {
            throw new ARException(e.getMessage());
        }
        int connect = data_.connect(server, user, password);
        if (connect != 0)
        {
            throw new ARException("(ARERR " + connect + ") " + ArServerData.connectError(connect, server, user));
        }
        administrator_ = data_.login(user, password).booleanValue();
    }

    /**
     * @return whether the logged-in user is an administrator
     */
    public boolean isAdministrator()
    {
        return administrator_;
    }

    /**
     * Logs out. The stand-in holds no session on the server, so there is nothing more to end.
     */
    public void logout()
    {
    }

    /**
     * Parses a qualification of the form {@code '<fieldId>' = "<value>"} [AND ...].
     *
     * @param form the form name
     * @param qualification the qualification text
     * @return the parsed qualification
     * @throws ARException when the text has another form
     */
    public QualifierInfo parseQualification(String form, String qualification) throws ARException
    {
        Map<String, String> fieldValues = new LinkedHashMap<String, String>();
        Matcher matcher = TERM.matcher(qualification);
        int end = 0;
        do
        {
            matcher.region(end, qualification.length());
            if (!matcher.lookingAt())
            {
                throw new ARException("Cannot parse the qualification on " + form + ": " + qualification);
            }
            fieldValues.put(matcher.group(1), matcher.group(2));
            end = matcher.end();
        }
        while (!matcher.group(3).isEmpty());
        return new QualifierInfo(fieldValues);
    }

    /**
     * Lists the entries of a form that match a qualification.
     *
     * @param form the form name
     * @param qualification the parsed qualification
     * @param firstRetrieve the index of the first entry to list
     * @param maxRetrieve the most entries to list, 0 for all
     * @param sortList the sort order (not used; entries come by id)
     * @param fieldIds the fields to retrieve (not used)
     * @param useLocale whether to use the locale (not used)
     * @param matches when not null, its first element receives the number of matching entries
     * @return the matching entries
     */
    public List<EntryListInfo> getListEntry(String form, QualifierInfo qualification, int firstRetrieve,
            int maxRetrieve, List<Object> sortList, int[] fieldIds, boolean useLocale, int[] matches)
    {
        List<String> ids = data_.findEntries(form, qualification.getFieldValues());
        if (matches != null)
        {
            matches[0] = ids.size();
        }
        List<EntryListInfo> entries = new ArrayList<EntryListInfo>();
        for (int i = firstRetrieve; i < ids.size() && (maxRetrieve <= 0 || entries.size() < maxRetrieve); i++)
        {
            entries.add(new EntryListInfo(ids.get(i)));
        }
        return entries;
    }
}
