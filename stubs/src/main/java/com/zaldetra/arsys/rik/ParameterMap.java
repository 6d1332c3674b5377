package com.zaldetra.arsys.rik;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the RIK Java API's parameter map, which can't be had here: the options of one
 * rik command, by key, in the order they were added.
 */
public class ParameterMap
{
    private final Map<String, Parameter> parameters_ = new LinkedHashMap<String, Parameter>();

    /**
     * Adds a parameter, replacing one with the same key.
     *
     * @param parameter the parameter
     */
    public void addParameter(Parameter parameter)
    {
        parameters_.put(parameter.getKey(), parameter);
    }

    /**
     * @param key the option letter
     * @return the parameter, or null when there is none
     */
    public Parameter getParameter(char key)
    {
        return parameters_.get(String.valueOf(key));
    }

    /**
     * @param key the option letter
     * @return the parameter's value as a string, or null when there is none
     */
    public String getParameterValue(char key)
    {
        Parameter parameter = getParameter(key);
        return parameter == null || parameter.getValue() == null ? null : parameter.getValue().toString();
    }

    /**
     * @param key the option letter
     * @return the parameter's value as a number
     * @throws RIKException when the parameter is missing or not a number
     */
    public int getParameterIntValue(char key) throws RIKException
    {
        String value = getParameterValue(key);
        try
        {
            return Integer.parseInt(value.trim());
        }
        catch (RuntimeException e)
        {
            throw new RIKException("Parameter -" + key + " is not a number: " + value);
        }
    }

    /**
     * @return the options as a command line, with display values
     */
    @Override
    public String toString()
    {
        StringBuilder text = new StringBuilder();
        for (Parameter parameter : parameters_.values())
        {
            text.append(text.length() == 0 ? "" : " ").append('-').append(parameter.getKey()).append(' ')
                    .append(parameter.getDisplayValue());
        }
        return text.toString();
    }
}
