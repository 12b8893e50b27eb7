package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Writer;
import java.security.PermissionCollection;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.policy.Grantee;
import oracle.security.jazn.util.FormattedWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLGrantEntry is a JAZN class looking to be present or having been present
 * in an XMLSP policy store.
 */
public class XMLGrantEntry implements XMLJAZNObject {
    
    // JAZNConfig environment
    private JAZNConfig _config;
 
    private Grantee _grantee;
    private PermissionCollection _pc;
    
    
    public Grantee getGrantee() {
        return _grantee;
    }

    
    public PermissionCollection getPermissions() {
        return _pc;
    }


    /**
     * Creates an XMLGrantEntry from the specified grantee and 
     * permission collection
     * 
     * @param config the JAZNConfig object
     * @param g the grantee
     * @param pc the permission collection
     */
    public XMLGrantEntry(JAZNConfig config, Grantee g, PermissionCollection pc) {
        // The grantee must be an XMLGrantee and the collection an XMLPermissionCollection if this
        // entry is to be written with writeXML.
        this._config = config;
        this._grantee = g;
        this._pc = pc;
    }


    /**
     * Constructs an XMLGrantEntry object using an XML node that specifies
     * a grantee and permissions.
     *
     * @param config the JAZNConfig object
     * @param root the XML node to build this XMLGrantEntry from
     */
    public XMLGrantEntry(JAZNConfig config, Node root) {
        _config = config;
        init(root);
    }


    /**
     * Element names match case-insensitively. A later grantee or permissions element replaces an
     * earlier one, and a missing element leaves its field null.
     */
    void init(Node root) {
        // Look for the grantee and permissions nodes.
        Node node;
        NodeList nodesList = root.getChildNodes();
        String name;
        
        for (int idx=0; idx<nodesList.getLength(); idx++) {
            node = nodesList.item(idx);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                name = node.getNodeName();
                if (name.equalsIgnoreCase("grantee")) {
                    _grantee = new XMLGrantee(_config, node);
                } else if (name.equalsIgnoreCase("permissions")) {
                    _pc = new XMLPermissionCollection(_config, node);
                }
            }
        }
    }


    /**
     * Serializes this XMLGrantEntry to the specified Writer at
     * a brace depth of zero.
     *
     * @param w the Writer to write data to
     * @exception IOException if an I/O error occurs
     */
    public void writeXML(Writer w)
        throws IOException {
        writeXML(0, w);
    }

    
    /**
     * Serializes this XMLGrantEntry to the specified Writer at
     * the specified brace depth. The brace depth is used to format
     * the out per the caller's request.
     *
     * @param brace the brace depth used to format output.
     * @param w the Writer to write data to
     * @exception IOException if an I/O error occurs
     * @exception IllegalArgumentException if brace is a negative number
     * @exception IllegalArgumentException if w is null
     */
    public void writeXML(int brace, Writer w) 
        throws IOException {
        if (brace < 0 || w == null) {
            throw new IllegalArgumentException();
        }
        FormattedWriter myWriter = new FormattedWriter(w, brace);

        // Children are written straight to w at brace+1 so they indent one level inside grant. A
        // null grantee, or a grantee or collection of another type, makes this method throw.
        myWriter.writeln("<grant>");
        ((XMLGrantee) _grantee).writeXML(brace+1, w);
        // The PC can be null. If so emit no permissions at all.
        if (_pc != null) {
            ((XMLPermissionCollection) _pc).writeXML(brace+1, w);
        }
        myWriter.writeln("</grant>");
    }

    /**
     * Relies on the grantee's and the collection's toString; either one may print as null.
     */
    public String toString() {
        return "XMLGrantEntry:\n" +
            "\tgrantee=" + _grantee + "\n" +
            "\tpermissions=" + _pc;
    }
}
