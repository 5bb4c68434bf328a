/*
 * Stand-in for the ksoap2 SOAP client library (no registry serves it): only the members this app
 * calls. Base of the parsed answer's elements; it keeps their attributes by local name.
 */
package org.ksoap2.serialization;

import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeContainer {

    private final Map<String, String> attributes = new LinkedHashMap<String, String>();

    public void addAttribute(String name, String value) {
        attributes.put(name, value);
    }

    public String getAttributeAsString(String name) {
        return attributes.get(name);
    }
}
