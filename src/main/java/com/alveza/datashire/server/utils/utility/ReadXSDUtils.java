/*
 * Turns an XSD into a flat list of typed fields for one element. Global elements, complex types
 * and simple types are indexed by name, and a slash path is walked from a global element through
 * nested declarations. The target's content model is then flattened into attributes and child
 * elements. Schema holds the three name maps and does the lookups, ref resolution and type
 * mapping, comparing refs and type names by local name only with any prefix dropped. Each
 * attribute, then each child element, becomes an XMLNodeUtils carrying a DbBaseDatatype value and
 * a length or precision.
 */
package com.alveza.datashire.server.utils.utility;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.Namespace;
import org.jdom.input.SAXBuilder;

import com.alveza.datashire.enumeration.datatype.DbBaseDatatype;
import com.alveza.datashire.utility.XMLNodeUtils;

/**
 * Reads the fields of an XML record from an XSD: the attributes and child elements of the
 * element at a path such as "/Demo/Categories".
 */
public class ReadXSDUtils {

    /**
     * Schema constructs are recognised only in this namespace; collect skips children from any
     * other namespace.
     */
    private static final Namespace XS = Namespace.getNamespace("http://www.w3.org/2001/XMLSchema");

    /** Length given to text fields whose schema sets none. */
    public static final int DEFAULT_LENGTH = 255;

    /** Precision given to decimals whose schema sets none. */
    public static final int DEFAULT_PRECISION = 18;

    /**
     * The fields of the element at the path ("/" separated element names from the root; empty
     * means the first global element), added to nodes (a new list when null). An unknown path
     * gives no fields.
     */
    @SuppressWarnings("unchecked")
    public static List<XMLNodeUtils> paserXSD(InputStream in, String path, List<XMLNodeUtils> nodes) throws Exception {
        if (nodes == null) {
            nodes = new ArrayList<XMLNodeUtils>();
        }
        // Parses with JDOM, so a malformed schema throws here before any node is added.
        Document doc = new SAXBuilder().build(in);
        Element schema = doc.getRootElement();
        Map<String, Element> elements = new HashMap<String, Element>();
        Map<String, Element> complexTypes = new HashMap<String, Element>();
        Map<String, Element> simpleTypes = new HashMap<String, Element>();
        Element first = null;
        // Only top-level children that carry a name are indexed, and a later declaration of the
        // same kind and name replaces the earlier one in its map.
        for (Element e : (List<Element>) schema.getChildren()) {
            String name = e.getAttributeValue("name");
            if (name == null) {
                continue;
            }
            if ("element".equals(e.getName())) {
                elements.put(name, e);
                // The first global element in document order is the fallback target for an empty
                // path.
                if (first == null) {
                    first = e;
                }
            } else if ("complexType".equals(e.getName())) {
                complexTypes.put(name, e);
            } else if ("simpleType".equals(e.getName())) {
                simpleTypes.put(name, e);
            }
        }
        Schema s = new Schema(elements, complexTypes, simpleTypes);

        // Leading, trailing and doubled slashes give blank segments, which are skipped.
        // /Demo/Categories looks up Demo among the global elements, then Categories inside Demo's
        // content.
        String[] segments = path == null ? new String[0] : path.split("/");
        Element current = null;
        for (String seg : segments) {
            if (seg.trim().isEmpty()) {
                continue;
            }
            if (current == null) {
                current = elements.get(seg.trim());
            } else {
                current = s.findChild(current, seg.trim());
            }
            // Any segment that cannot be found ends the call with no fields; there is no fallback
            // to the nearest match.
            if (current == null) {
                return nodes;
            }
        }
        if (current == null) {
            current = first;
        }
        if (current == null) {
            return nodes;
        }
        // An element with only a simple type has no attributes or children to list, so it gives no
        // fields.
        Element type = s.complexTypeOf(current);
        if (type == null) {
            return nodes;
        }
        List<Element> attributes = new ArrayList<Element>();
        List<Element> children = new ArrayList<Element>();
        s.collect(type, attributes, children);
        for (Element a : attributes) {
            // An attribute declared by ref takes the referenced name without its prefix; for
            // example, ref xml:lang gives lang.
            String name = a.getAttributeValue("name") != null ? a.getAttributeValue("name") : local(a.getAttributeValue("ref"));
            if (name != null) {
                nodes.add(s.field(name, a));
            }
        }
        for (Element c : children) {
            // A child ref is replaced by the global element it names; a ref to an unknown element
            // gives null and is skipped.
            Element decl = s.resolve(c);
            if (decl != null && decl.getAttributeValue("name") != null) {
                nodes.add(s.field(decl.getAttributeValue("name"), decl));
            }
        }
        return nodes;
    }

    private static String local(String qname) {
        if (qname == null) {
            return null;
        }
        int i = qname.indexOf(':');
        // For example, xs:int gives int, and a name without a colon comes back unchanged.
        return i < 0 ? qname : qname.substring(i + 1);
    }

    /** The global declarations of one schema and the lookups over them. */
    private static class Schema {
        /**
         * Global declarations keyed by name, built once per parse and only read afterwards.
         */
        private final Map<String, Element> elements;
        private final Map<String, Element> complexTypes;
        private final Map<String, Element> simpleTypes;

        Schema(Map<String, Element> elements, Map<String, Element> complexTypes, Map<String, Element> simpleTypes) {
            this.elements = elements;
            this.complexTypes = complexTypes;
            this.simpleTypes = simpleTypes;
        }

        /** The declaration an element stands for: itself, or the global element it refers to. */
        Element resolve(Element e) {
            String ref = e.getAttributeValue("ref");
            // Refs are looked up by local name, and only among the global elements.
            return ref == null ? e : elements.get(local(ref));
        }

        /** The complex type of an element declaration (inline or named), or null. */
        Element complexTypeOf(Element decl) {
            decl = resolve(decl);
            if (decl == null) {
                return null;
            }
            // An inline complexType takes precedence over a type attribute.
            Element inline = decl.getChild("complexType", XS);
            if (inline != null) {
                return inline;
            }
            String type = decl.getAttributeValue("type");
            // Named types are looked up by local name, so a built-in such as xs:string gives null.
            return type == null ? null : complexTypes.get(local(type));
        }

        /** The child element declaration of that name in the element's content, or null. */
        Element findChild(Element parent, String name) {
            Element type = complexTypeOf(parent);
            if (type == null) {
                return null;
            }
            List<Element> children = new ArrayList<Element>();
            // Attributes go into a throwaway list, since only element declarations can match.
            collect(type, new ArrayList<Element>(), children);
            for (Element c : children) {
                Element decl = resolve(c);
                // Compares against the resolved declaration's name, so a child declared by ref
                // matches the name of the element it refers to.
                if (decl != null && name.equals(decl.getAttributeValue("name"))) {
                    return decl;
                }
            }
            return null;
        }

        /**
         * Gathers the attribute and element declarations of a content model, through sequences,
         * choices, groups and extensions of named base types; nested elements are not entered.
         */
        @SuppressWarnings("unchecked")
        void collect(Element model, List<Element> attributes, List<Element> children) {
            for (Element e : (List<Element>) model.getChildren()) {
                // Annotations and children from other namespaces are ignored; only XSD constructs
                // are followed.
                if (!XS.equals(e.getNamespace())) {
                    continue;
                }
                String n = e.getName();
                if ("element".equals(n)) {
                    // Element declarations are listed but not entered, so their own children stay
                    // out of the result.
                    children.add(e);
                } else if ("attribute".equals(n)) {
                    attributes.add(e);
                } else if ("extension".equals(n) || "restriction".equals(n)) {
                    String base = e.getAttributeValue("base");
                    Element baseType = base == null ? null : complexTypes.get(local(base));
                    // An extension first gathers everything from its named base, then its own
                    // additions through the recursion below. For example, a base with attribute id
                    // and an extension adding code yields id, then code.
                    if ("extension".equals(n) && baseType != null && baseType != model) {
                        collect(baseType, attributes, children);
                    } else if (baseType != null && baseType != model) {
                        // A restriction restates the base's elements; the base's attributes stay
                        // unless the restriction restates them.
                        List<Element> own = new ArrayList<Element>();
                        // The restriction's own attributes are gathered first so that inherited
                        // ones with the same name can be dropped; its elements go to a discarded
                        // list here.
                        collect(e, own, new ArrayList<Element>());
                        List<Element> inherited = new ArrayList<Element>();
                        // For example, with base attributes id and type and a restriction that
                        // restates type, id is inherited here and type is added by the recursion
                        // below.
                        collect(baseType, inherited, new ArrayList<Element>());
                        for (Element a : inherited) {
                            if (!declares(own, a)) {
                                attributes.add(a);
                            }
                        }
                    }
                    // Runs for both derivation kinds, including bases that are built-in or
                    // unknown, so a simpleContent extension of xs:string still contributes its
                    // attributes.
                    collect(e, attributes, children);
                } else if ("group".equals(n) && e.getAttributeValue("ref") != null) {
                    // Group refs are resolved against the document's top-level groups, not through
                    // the indexed maps.
                    Element group = namedGroup(e, local(e.getAttributeValue("ref")));
                    if (group != null) {
                        collect(group, attributes, children);
                    }
                } else if ("sequence".equals(n) || "choice".equals(n) || "all".equals(n)
                        || "complexContent".equals(n) || "simpleContent".equals(n) || "group".equals(n)) {
                    // Grouping constructs are transparent: their contents are gathered at the same
                    // level. A group without ref is walked directly.
                    collect(e, attributes, children);
                }
            }
        }

        /** Whether one of the attributes declares or refers to the name of a. */
        private boolean declares(List<Element> attributes, Element a) {
            // Names are compared by local part, so a declaration by name matches a ref to the same
            // name, and the reverse.
            String name = a.getAttributeValue("name") != null ? a.getAttributeValue("name") : local(a.getAttributeValue("ref"));
            for (Element b : attributes) {
                if (name != null && (name.equals(b.getAttributeValue("name")) || name.equals(local(b.getAttributeValue("ref"))))) {
                    return true;
                }
            }
            return false;
        }

        /** The schema-level model group of that name in the document of the element, or null. */
        @SuppressWarnings("unchecked")
        private Element namedGroup(Element from, String name) {
            // An element that is not attached to a document has no schema root to search, so no
            // group is found.
            if (from.getDocument() == null) {
                return null;
            }
            for (Element g : (List<Element>) from.getDocument().getRootElement().getChildren("group", XS)) {
                if (name.equals(g.getAttributeValue("name"))) {
                    return g;
                }
            }
            return null;
        }

        /** A field for an attribute or element declaration, typed from its XSD type. */
        XMLNodeUtils field(String name, Element decl) {
            // An inline simpleType is used first; otherwise a named simple type given by the type
            // attribute.
            Element simple = decl.getChild("simpleType", XS);
            String type = decl.getAttributeValue("type");
            if (simple == null && type != null && simpleTypes.containsKey(local(type))) {
                simple = simpleTypes.get(local(type));
            }
            // Elements with complex content are kept as a single text field of length 255 instead
            // of being expanded.
            if (decl.getChild("complexType", XS) != null || (type != null && complexTypes.containsKey(local(type)))) {
                return new XMLNodeUtils(name, DbBaseDatatype.NVARCHAR.value(), DEFAULT_LENGTH);
            }
            Integer length = null;
            if (simple != null) {
                Element restriction = simple.getChild("restriction", XS);
                if (restriction != null) {
                    // The restriction's base replaces the declared type. A base that is itself a
                    // named simple type is not followed; it reaches typed as an unlisted name and
                    // becomes text.
                    type = restriction.getAttributeValue("base");
                    // The first facet found among maxLength, length and totalDigits sets the size;
                    // for example, base xs:string with maxLength 50 gives NVARCHAR 50. A
                    // non-numeric facet value throws NumberFormatException.
                    for (String facet : new String[]{"maxLength", "length", "totalDigits"}) {
                        Element f = restriction.getChild(facet, XS);
                        if (f != null && f.getAttributeValue("value") != null) {
                            length = Integer.valueOf(f.getAttributeValue("value").trim());
                            break;
                        }
                    }
                } else {
                    // A simple type without a restriction, such as a list or union, is mapped as
                    // string.
                    type = null;
                }
            }
            return typed(name, local(type), length);
        }

        private XMLNodeUtils typed(String name, String xsType, Integer length) {
            // A missing type is mapped as string.
            String t = xsType == null ? "string" : xsType;
            DbBaseDatatype db;
            // Local names are matched case-sensitively, and anything not listed (including string,
            // token and anyURI) becomes NVARCHAR.
            switch (t) {
                case "int":
                case "unsignedShort":
                    db = DbBaseDatatype.INT;
                    break;
                case "long":
                case "integer":
                case "unsignedInt":
                case "unsignedLong":
                case "positiveInteger":
                case "negativeInteger":
                case "nonPositiveInteger":
                case "nonNegativeInteger":
                    db = DbBaseDatatype.BIGINT;
                    break;
                case "short":
                case "unsignedByte":
                    db = DbBaseDatatype.SMALLINT;
                    break;
                case "byte":
                    db = DbBaseDatatype.TINYINT;
                    break;
                case "decimal":
                    // A decimal carries its precision: totalDigits when given, otherwise 18.
                    return new XMLNodeUtils(name, DbBaseDatatype.DECIMAL.value(), length == null ? DEFAULT_PRECISION : length);
                case "double":
                    db = DbBaseDatatype.DOUBLE;
                    break;
                case "float":
                    db = DbBaseDatatype.FLOAT;
                    break;
                case "boolean":
                    db = DbBaseDatatype.BIT;
                    break;
                case "date":
                    db = DbBaseDatatype.DATE;
                    break;
                case "dateTime":
                    db = DbBaseDatatype.DATETIME;
                    break;
                case "time":
                    db = DbBaseDatatype.TIME;
                    break;
                case "base64Binary":
                case "hexBinary":
                    // Binary types keep the facet length, or 255 when none is set.
                    return new XMLNodeUtils(name, DbBaseDatatype.VARBINARY.value(), length == null ? DEFAULT_LENGTH : length);
                default:
                    return new XMLNodeUtils(name, DbBaseDatatype.NVARCHAR.value(), length == null ? DEFAULT_LENGTH : length);
            }
            // Fixed-size numeric, boolean and time types get length 0, and any facet is ignored.
            return new XMLNodeUtils(name, db.value(), 0);
        }
    }
}
