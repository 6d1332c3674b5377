package com.zaldetra.arsys.api;

import java.util.Map;

/**
 * Stand-in for the AR Java API's parsed qualification, which can't be had here: the field values
 * an entry must have, all of them.
 */
public class QualifierInfo
{
    private final Map<String, String> fieldValues_;

    QualifierInfo(Map<String, String> fieldValues)
    {
        fieldValues_ = fieldValues;
    }

    Map<String, String> getFieldValues()
    {
        return fieldValues_;
    }
}
