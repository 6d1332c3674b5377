package com.zaldetra.arsys.api;

/**
 * Stand-in for the AR Java API's entry list element, which can't be had here: one entry found.
 */
public class EntryListInfo
{
    private final String entryId_;

    EntryListInfo(String entryId)
    {
        entryId_ = entryId;
    }

    /**
     * @return the entry's id
     */
    public String getEntryID()
    {
        return entryId_;
    }
}
