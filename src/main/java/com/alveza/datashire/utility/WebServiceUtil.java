/*
 * Parses an XML web-service reply into a DOM and walks down from the reply element to find its
 * field names. getReturnParam does the walk. name gives an element's name without any namespace
 * prefix. children lists only element children, skipping text, comments and whitespace, so both
 * the SOAP unwrapping and the descent see elements alone.
 */
package com.alveza.datashire.utility;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Reads web-service replies.
 */
public class WebServiceUtil {

    /**
     * The names of the business fields in an XML reply. A SOAP envelope and body are skipped;
     * from the reply element the reading goes down while there is a single kind of child
     * element that has children itself (a "return" wrapper, a list of records), and the
     * distinct child element names found there are the fields. An element with no children
     * gives its own name.
     */
    public static String[] getReturnParam(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Namespace awareness lets name() read Envelope and Body from getLocalName whatever prefix
        // the reply uses, e.g. soap:Envelope.
        factory.setNamespaceAware(true);
        // With this feature set, a reply carrying a DOCTYPE makes parse throw instead of being
        // read.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        // Trimmed because whitespace ahead of an XML declaration makes the parse fail.
        Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml.trim())));
        Element e = doc.getDocumentElement();
        if ("Envelope".equals(name(e))) {
            Element body = null;
            // If several Body elements appear, the last one wins; only the first element inside it
            // becomes the reply element.
            for (Element c : children(e)) {
                if ("Body".equals(name(c))) {
                    body = c;
                }
            }
            List<Element> inBody = body == null ? new ArrayList<Element>() : children(body);
            if (inBody.isEmpty()) {
                return new String[0];
            }
            e = inBody.get(0);
        }
        // Example: for <resp><return><row><id/><nm/></row><row/></return></resp>, resp has only
        // return, which has children, so the walk goes down. return has only row elements and the
        // first has children, so it goes down into that one. Its children give id and nm. Each
        // pass goes one level deeper, so the loop ends.
        while (true) {
            List<Element> kids = children(e);
            if (kids.isEmpty()) {
                return new String[]{name(e)};
            }
            // LinkedHashSet drops repeated names and keeps first-seen order.
            Set<String> names = new LinkedHashSet<String>();
            for (Element k : kids) {
                names.add(name(k));
            }
            if (names.size() == 1 && !children(kids.get(0)).isEmpty()) {
                e = kids.get(0);
                continue;
            }
            return names.toArray(new String[0]);
        }
    }

    private static String name(Node n) {
        // getLocalName is null for nodes built without namespace handling, so the node name is the
        // fallback.
        return n.getLocalName() != null ? n.getLocalName() : n.getNodeName();
    }

    private static List<Element> children(Element e) {
        List<Element> list = new ArrayList<Element>();
        NodeList nodes = e.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            if (nodes.item(i) instanceof Element) {
                list.add((Element) nodes.item(i));
            }
        }
        return list;
    }
}
