package org.ksoap2.serialization;

/**
 * Stands in for ksoap2's SoapPrimitive (not served on Maven Central): a reply element's text value
 * with its namespace and name.
 */
public class SoapPrimitive {

    private final String namespace;
    private final String name;
    /**
     * Unlike ksoap2's class, this stub keeps no attributes and lacks getValue.
     */
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
