// Stand-in for ksoap2 (org.ksoap2.SoapEnvelope, not on Maven Central): the SOAP version and the
// request/response hooks that HttpTransportSE uses.
package org.ksoap2;

import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;

public abstract class SoapEnvelope {
    /** SOAP 1.1 */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";
    public static final String XSD = "http://www.w3.org/2001/XMLSchema";

    public final int version;

    protected SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request document, UTF-8 encoded. */
    public abstract byte[] createRequestData() throws IOException;

    /** Reads the response document. */
    public abstract void parseResponse(InputStream in) throws IOException, XmlPullParserException;
}
