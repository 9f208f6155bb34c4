/*
 * Fetches an HTTP reply and always hands back a W3C DOM, whatever the reply format. The text is
 * first parsed as XML. When the XML parser rejects it, htmlToDocument feeds it to Swing's lenient
 * HTML parser, whose callbacks build elements into an empty document using a stack of open nodes.
 * Tag names become upper case, and unclosed or misnested tags are tolerated by closing back to the
 * matching open element.
 */
package com.alveza.datashire.utility;

import java.io.StringReader;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Calls an HTTP address and turns its reply into a DOM document: XML as it is, HTML through
 * a lenient HTML parser into an element tree (HTML, HEAD, BODY, ...).
 */
public class HtmlToXmlUtil {

    /**
     * Sends the request (HttpUtil.send: method 0 GET, 1 POST, 2 PUT, 3 DELETE) and parses the
     * reply; null when the reply is empty.
     */
    public Document HTMLStringToDocument(String url, String param, int requestMethod, String applicationType,
            ReturnValue out) throws Exception {
        String reply = HttpUtil.send(url, param, requestMethod, applicationType, out);
        if (reply == null || reply.trim().isEmpty()) {
            return null;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With DOCTYPE declarations disallowed, a reply that has one fails XML parsing and goes to
        // the HTML path instead.
        factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        DocumentBuilder builder = factory.newDocumentBuilder();
        builder.setErrorHandler(null);
        try {
            // The trimmed text is parsed because any character before an <?xml declaration makes
            // the document invalid XML.
            return builder.parse(new InputSource(new StringReader(reply.trim())));
        } catch (Exception notXml) {
            // Any parse failure, not only malformed markup, leads here; the untrimmed reply is
            // used, and a fresh empty Document from the same builder receives the tree.
            return htmlToDocument(reply, builder.newDocument());
        }
    }

    /** Builds the element tree of an HTML text into the empty document. */
    private Document htmlToDocument(String html, final Document doc) throws Exception {
        final Deque<Node> open = new ArrayDeque<Node>();
        // The document itself sits at the bottom of the stack, so the first top-level element is
        // appended to it as the root.
        open.push(doc);
        HTMLEditorKit.ParserCallback callback = new HTMLEditorKit.ParserCallback() {
            @Override
            public void handleStartTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                Element e = element(t, a);
                if (e != null) {
                    // Each element goes under the innermost open node and then becomes the
                    // innermost node itself until its end tag arrives.
                    open.peek().appendChild(e);
                    open.push(e);
                }
            }

            @Override
            public void handleEndTag(HTML.Tag t, int pos) {
                String name = t.toString().toUpperCase();
                // ArrayDeque iterates from the top, so the nearest open element with that name is
                // found and every element above it is closed too. With BODY, DIV and P open (P
                // innermost), an end tag for DIV pops P and DIV. An end tag with no open match is
                // ignored.
                for (Node n : open) {
                    if (n instanceof Element && name.equals(n.getNodeName())) {
                        while (open.peek() != n) {
                            open.pop();
                        }
                        open.pop();
                        return;
                    }
                }
            }

            @Override
            public void handleSimpleTag(HTML.Tag t, MutableAttributeSet a, int pos) {
                Element e = element(t, a);
                if (e != null) {
                    // Void tags such as BR or IMG are appended but never pushed, so they never
                    // receive children.
                    open.peek().appendChild(e);
                }
            }

            @Override
            public void handleText(char[] data, int pos) {
                // Text is dropped while no element is open, because a DOM Document cannot hold
                // text nodes directly.
                if (open.peek() instanceof Element) {
                    open.peek().appendChild(doc.createTextNode(new String(data)));
                }
            }

            private Element element(HTML.Tag t, MutableAttributeSet a) {
                // A Document takes a single root element. Once the root has closed, later
                // top-level tags return null here and are dropped, along with everything inside
                // them.
                if (open.peek() == doc && doc.getDocumentElement() != null) {
                    return null;
                }
                Element e;
                try {
                    // createElement rejects names that are not XML names; such a tag is skipped
                    // and is never pushed, so its children attach to the current parent.
                    e = doc.createElement(t.toString().toUpperCase());
                } catch (Exception bad) {
                    return null;
                }
                java.util.Enumeration<?> names = a.getAttributeNames();
                while (names.hasMoreElements()) {
                    Object key = names.nextElement();
                    try {
                        e.setAttribute(key.toString(), String.valueOf(a.getAttribute(key)));
                    } catch (Exception bad) {
                        // names that are not XML names are left out
                    }
                }
                return e;
            }
        };
        // The final true tells the parser to ignore any charset declaration in the page, since the
        // text is already a decoded String.
        new ParserDelegator().parse(new StringReader(html), callback, true);
        return doc;
    }
}
