package org.ksoap2.serialization;

import org.ksoap2.SoapEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Stands in for ksoap2's SoapSerializationEnvelope (not served on Maven Central): writes the
 * outgoing SoapObject as a SOAP 1.1 envelope and reads a reply envelope back into SoapObjects and
 * SoapPrimitives. With dotNet set, properties are written in the request element's namespace (as
 * ASP.NET services expect); otherwise they are unqualified.
 */
public class SoapSerializationEnvelope extends SoapEnvelope {

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /**
     * The first property of the reply's body element (the "...Result" of a .NET service): a
     * SoapPrimitive for text, a SoapObject for nested elements; null when the reply had none.
     */
    public Object getResponse() throws IOException {
        if (bodyIn instanceof String) {
            // A fault surfaces as a plain IOException with its fault string, whereas ksoap2 throws
            // a SoapFault.
            throw new IOException((String) bodyIn);
        }
        if (!(bodyIn instanceof SoapObject)) {
            return null;
        }
        SoapObject body = (SoapObject) bodyIn;
        return body.getPropertyCount() == 0 ? null : body.getProperty(0);
    }

    /** The request as envelope text. */
    public String write() {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        // ENV is always the SOAP 1.1 namespace, whatever version was given, whereas ksoap2 uses
        // the 1.2 namespace for VER12.
        sb.append("<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"")
                .append(ENV).append("\"><soap:Body>");
        if (bodyOut instanceof SoapObject) {
            SoapObject o = (SoapObject) bodyOut;
            sb.append('<').append(o.getName()).append(" xmlns=\"").append(escape(o.getNamespace())).append("\">");
            writeProperties(sb, o);
            sb.append("</").append(o.getName()).append('>');
        }
        return sb.append("</soap:Body></soap:Envelope>").toString();
    }

    private void writeProperties(StringBuilder sb, SoapObject o) {
        for (int i = 0; i < o.getPropertyCount(); i++) {
            String name = o.getPropertyName(i);
            Object value = o.getProperty(i);
            sb.append('<').append(name);
            if (!dotNet) {
                sb.append(" xmlns=\"\"");
            }
            if (value == null) {
                sb.append(" xsi:nil=\"true\"/>");
                continue;
            }
            sb.append('>');
            // No xsi:type attributes are written, unlike ksoap2, which types properties unless
            // implicitTypes is set.
            if (value instanceof SoapObject) {
                writeProperties(sb, (SoapObject) value);
            } else {
                sb.append(escape(value.toString()));
            }
            sb.append("</").append(name).append('>');
        }
    }

    /** Reads a reply envelope; a SOAP fault leaves its fault string as bodyIn. */
    public void parse(byte[] reply) throws IOException {
        Document doc;
        try {
            DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
            f.setNamespaceAware(true);
            doc = f.newDocumentBuilder().parse(new ByteArrayInputStream(reply));
        } catch (Exception e) {
            throw new IOException("not a SOAP envelope: " + e.getMessage());
        }
        NodeList bodies = doc.getElementsByTagNameNS(ENV, "Body");
        if (bodies.getLength() == 0) {
            throw new IOException("no SOAP body");
        }
        Element content = firstElement(bodies.item(0));
        if (content == null) {
            bodyIn = null;
        } else if ("Fault".equals(content.getLocalName())) {
            Element fs = null;
            for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element && "faultstring".equals(((Element) n).getLocalName())) {
                    fs = (Element) n;
                }
            }
            bodyIn = fs == null ? "SOAP fault" : fs.getTextContent();
        } else {
            bodyIn = read(content);
        }
    }

    private static Object read(Element e) {
        if (firstElement(e) == null) {
            // Every leaf becomes a text SoapPrimitive, whereas ksoap2 maps typed leaves to
            // registered classes and resolves href references.
            return new SoapPrimitive(e.getNamespaceURI(), e.getLocalName(), e.getTextContent());
        }
        SoapObject o = new SoapObject(e.getNamespaceURI(), e.getLocalName());
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                o.addProperty(n.getLocalName(), read((Element) n));
            }
        }
        return o;
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
