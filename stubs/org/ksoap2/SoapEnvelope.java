package org.ksoap2;

/**
 * Stands in for ksoap2's SoapEnvelope (not served on Maven Central): the SOAP version constant and
 * the envelope's outgoing body object and incoming body content, which the serialization envelope
 * writes and reads.
 */
public class SoapEnvelope {

    /** SOAP 1.1. */
    public static final int VER11 = 110;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    public final int version;

    /** What the call sends as the body's element. */
    public Object bodyOut;

    /** What the reply's body held: a SoapObject for an element, or a fault text. */
    public Object bodyIn;

    /**
     * Only the version is kept here, whereas ksoap2's constructor also sets the env, enc, xsd and
     * xsi namespace fields from it.
     */
    public SoapEnvelope(int version) {
        this.version = version;
    }
}
