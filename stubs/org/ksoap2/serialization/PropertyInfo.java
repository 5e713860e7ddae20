// Stand-in for ksoap2 (org.ksoap2.serialization.PropertyInfo, not on Maven Central): one named
// argument of a SOAP call.
package org.ksoap2.serialization;

public class PropertyInfo {
    String name;
    Object value;
    Object type;

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /** The Java class of the value (e.g. String.class); it names the xsi:type when not dotNet. */
    public void setType(Object type) {
        this.type = type;
    }
}
