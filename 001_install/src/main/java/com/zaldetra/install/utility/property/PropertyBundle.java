package com.zaldetra.install.utility.property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named values, iterated in the order their names were first set.
 */
public class PropertyBundle implements Iterable<Property>
{
    private final Map<String, String> properties_ = new LinkedHashMap<String, String>();

    /**
     * Sets a property; setting a name again replaces its value but keeps its place.
     */
    public void setProperty(String name, String value)
    {
        properties_.put(name, value);
    }

    /**
     * Iterates over a snapshot of the properties.
     */
    @Override
    public Iterator<Property> iterator()
    {
        List<Property> properties = new ArrayList<Property>();
        for (Map.Entry<String, String> entry : properties_.entrySet())
        {
            properties.add(new Property(entry.getKey(), entry.getValue()));
        }
        return properties.iterator();
    }
}
