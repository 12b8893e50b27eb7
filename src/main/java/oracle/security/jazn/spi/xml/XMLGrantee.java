/*
 * Reads a grant entry's grantee from its DOM element and writes it back as XML. The constructor
 * looks only at direct child elements, matching their names without regard to case. Each principal
 * element under principals adds a class and name pair in document order. A codesource element
 * becomes the code source, and a later one replaces an earlier one. writeXML emits a principals
 * block only when there is at least one principal and hands the code source to XMLCodeSource one
 * level deeper. toString lists each principal as class/name.
 */
package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Iterator;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.policy.Grantee;
import oracle.security.jazn.util.FormattedWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The grantee of an XML grant entry: principals (class, name) and an optional code source.
 */
public class XMLGrantee implements Grantee, XMLJAZNObject {

    // JAZNConfig environment
    private JAZNConfig _config;

    // String[] { class, name } per principal
    private ArrayList _principals = new ArrayList();
    /**
     * Null when the grantee element has no codesource child.
     */
    private XMLCodeSource _cs;


    public XMLGrantee(JAZNConfig config, Node root) {
        _config = config;
        NodeList nodesList = root.getChildNodes();
        for (int idx=0; idx<nodesList.getLength(); idx++) {
            Node node = nodesList.item(idx);
            // Text, comment and other non-element children, such as indentation whitespace, are
            // skipped.
            if (node.getNodeType() != Node.ELEMENT_NODE) continue;
            if (node.getNodeName().equalsIgnoreCase("principals")) {
                NodeList pList = node.getChildNodes();
                for (int p=0; p<pList.getLength(); p++) {
                    Node pNode = pList.item(p);
                    if (pNode.getNodeType() == Node.ELEMENT_NODE &&
                        pNode.getNodeName().equalsIgnoreCase("principal")) {
                        // childText gives null for a class or name element that is missing.
                        _principals.add(new String[] {
                            XMLJAZNProvider.childText(pNode, "class"),
                            XMLJAZNProvider.childText(pNode, "name") });
                    }
                }
            } else if (node.getNodeName().equalsIgnoreCase("codesource")) {
                // A second codesource element replaces the first, so only the last one is kept.
                _cs = new XMLCodeSource(_config, node);
            }
        }
    }


    public void writeXML(Writer w)
        throws IOException {
        // Writes the grantee at indentation level 0.
        writeXML(0, w);
    }


    public void writeXML(int brace, Writer w)
        throws IOException {
        // A negative level or a null writer is rejected before anything is written.
        if (brace < 0 || w == null) {
            throw new IllegalArgumentException();
        }
        // Four indentation levels: grantee at brace, principals and codesource at brace+1,
        // principal at brace+2, and class and name at brace+3.
        FormattedWriter myWriter = new FormattedWriter(w, brace);
        FormattedWriter listWriter = new FormattedWriter(w, brace + 1);
        FormattedWriter pWriter = new FormattedWriter(w, brace + 2);
        FormattedWriter fieldWriter = new FormattedWriter(w, brace + 3);

        myWriter.writeln("<grantee>");
        if (_principals.size() > 0) {
            listWriter.writeln("<principals>");
            for (Iterator i = _principals.iterator(); i.hasNext(); ) {
                String[] p = (String[]) i.next();
                pWriter.writeln("<principal>");
                fieldWriter.writeln("<class>" + XMLJAZNProvider.escape(p[0]) + "</class>");
                fieldWriter.writeln("<name>" + XMLJAZNProvider.escape(p[1]) + "</name>");
                pWriter.writeln("</principal>");
            }
            listWriter.writeln("</principals>");
        }
        if (_cs != null) {
            // The code source is written at the same level as principals, after them, so reading
            // the output back gives the same grantee.
            _cs.writeXML(brace + 1, w);
        }
        myWriter.writeln("</grantee>");
    }


    public String toString() {
        StringBuffer s = new StringBuffer("[XMLGrantee:");
        for (Iterator i = _principals.iterator(); i.hasNext(); ) {
            String[] p = (String[]) i.next();
            s.append(" ").append(p[0]).append("/").append(p[1]);
        }
        if (_cs != null) {
            // Shows the code source that XMLCodeSource builds, not the XML text.
            s.append(" ").append(_cs.getCodeSource());
        }
        s.append("]");
        return s.toString();
    }
}
