/*
 * Stand-in for the ksoap2 SOAP client library: an answer element that holds plain text only.
 */
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {

    private final String value;

    public SoapPrimitive(String value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
