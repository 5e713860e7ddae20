// Stand-in for ksoap2 (org.ksoap2.serialization.SoapSerializationEnvelope, not on Maven Central):
// writes the SOAP 1.1 request from a SoapObject and reads the text of the result element, the
// first element inside the response element of the Body.
package org.ksoap2.serialization;

import android.util.Xml;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public class SoapSerializationEnvelope extends SoapEnvelope {
    /**
     * ASP.NET style: the arguments sit in the method's namespace (a default xmlns on the method
     * element) and carry no xsi:type. Otherwise the method element is prefixed, its arguments
     * have no namespace, and String/Integer/Long/Boolean/Float/Double arguments carry an xsi:type.
     */
    public boolean dotNet;

    private SoapObject bodyOut;
    private Object result;
    private SoapFault fault;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = (SoapObject) soapObject;
    }

    /** The text of the result element; a SOAP Fault in the response is thrown. */
    public Object getResponse() throws SoapFault {
        if (fault != null) {
            throw fault;
        }
        return result;
    }

    @Override
    public byte[] createRequestData() throws IOException {
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\" xmlns:xsi=\"").append(XSI)
                .append("\" xmlns:xsd=\"").append(XSD).append("\"><soap:Body>");
        String method = dotNet ? bodyOut.name : "n0:" + bodyOut.name;
        xml.append('<').append(method).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(bodyOut.namespace)).append("\">");
        for (PropertyInfo property : bodyOut.properties) {
            xml.append('<').append(property.name);
            if (property.value == null) {
                xml.append(" xsi:nil=\"true\" />");
                continue;
            }
            String xsdType = dotNet ? null : xsdType(property.type);
            if (xsdType != null) {
                xml.append(" xsi:type=\"xsd:").append(xsdType).append('"');
            }
            xml.append('>').append(escape(property.value.toString())).append("</").append(property.name).append('>');
        }
        xml.append("</").append(method).append("></soap:Body></soap:Envelope>");
        return xml.toString().getBytes("UTF-8");
    }

    private static String xsdType(Object type) {
        if (type == String.class) {
            return "string";
        } else if (type == Integer.class) {
            return "int";
        } else if (type == Long.class) {
            return "long";
        } else if (type == Boolean.class) {
            return "boolean";
        } else if (type == Float.class) {
            return "float";
        } else if (type == Double.class) {
            return "double";
        }
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /**
     * Takes the first element inside the Body. A Fault becomes the SoapFault that getResponse
     * throws; otherwise it is the response element, and the text inside its first child element
     * becomes the response. A response without a Body or without a result element is an error.
     */
    @Override
    public void parseResponse(InputStream in) throws IOException, XmlPullParserException {
        XmlPullParser parser = Xml.newPullParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(in, null);
        result = null;
        fault = null;

        boolean inBody = false;
        if (nextElementIn(parser, 0) && parser.getName().equals("Envelope")) {
            // a Header may come before the Body
            while (!inBody && nextElementIn(parser, 1)) {
                inBody = parser.getName().equals("Body");
            }
        }
        if (!inBody) {
            throw new IOException("No SOAP Body in the response");
        }
        if (!nextElementIn(parser, 2)) {
            throw new IOException("Empty SOAP Body in the response");
        }
        if (ENV.equals(parser.getNamespace()) && parser.getName().equals("Fault")) {
            String faultcode = null;
            String faultstring = null;
            while (nextElementIn(parser, 3)) {
                String name = parser.getName();
                String text = readText(parser);
                if (name.equals("faultcode")) {
                    faultcode = text;
                } else if (name.equals("faultstring")) {
                    faultstring = text;
                }
            }
            fault = new SoapFault(faultcode, faultstring);
            return;
        }
        if (!nextElementIn(parser, 3)) {
            throw new IOException("No result element in the SOAP response");
        }
        result = readText(parser);
    }

    /**
     * Moves to the next start tag at the given depth (before the tag; 0 = the root), skipping
     * deeper ones; false when the element enclosing that depth ends first.
     */
    private static boolean nextElementIn(XmlPullParser parser, int depth) throws IOException, XmlPullParserException {
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.END_DOCUMENT
                    || (event == XmlPullParser.END_TAG && parser.getDepth() <= depth)) {
                return false;
            }
            if (event == XmlPullParser.START_TAG && parser.getDepth() == depth + 1) {
                return true;
            }
        }
    }

    /** All text inside the current element; the parser ends on its end tag. */
    private static String readText(XmlPullParser parser) throws IOException, XmlPullParserException {
        int depth = parser.getDepth();
        StringBuilder text = new StringBuilder();
        while (true) {
            int event = parser.next();
            if (event == XmlPullParser.TEXT) {
                text.append(parser.getText());
            } else if ((event == XmlPullParser.END_TAG && parser.getDepth() == depth) || event == XmlPullParser.END_DOCUMENT) {
                return text.toString();
            }
        }
    }
}
