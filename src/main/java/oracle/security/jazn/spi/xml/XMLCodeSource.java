package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.CodeSource;
import java.security.cert.Certificate;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.spi.PolicyUtil;
import oracle.security.jazn.util.FormattedWriter;
import oracle.security.jazn.util.Misc;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * XMLCodeSource wraps a java.security.CodeSource for an XMLSP policy
 * store.
 *
 * @see java.security.CodeSource
 */
public class XMLCodeSource implements XMLJAZNObject {
    
    // JAZNConfig environment
    private JAZNConfig _config;
 
    private String _urlProp;
    private CodeSource _cs;
    
    /**
     * Creates an XMLCodeSource from the specified CodeSource
     * 
     * @param config the JAZNConfig object
     * @param cs the CodeSource to XML-ize
     */
    public XMLCodeSource(JAZNConfig config, CodeSource cs) {
        // Built this way, _urlProp stays null, so writeXML falls back to the CodeSource location.
        this._config = config;
        this._cs = cs;
    }


    /**
     * Constructs an XMLCodeSource object using an XML node that specifies
     * a CodeSource.
     *
     * @param config the JAZNConfig object
     * @param root the XML node to build this XMLCodeSource from
     */
    public XMLCodeSource(JAZNConfig config, Node root) {
        _config = config;
        init(root);
    }


    /**
     * Every url child element is processed. _urlProp ends up holding the text of the last one, and
     * url holds the last value that parsed.
     */
    private void init(Node root) {
        // Look for the url node holding the code source location.
        Node node;
        URL url = null;
        NodeList nodesList = root.getChildNodes();
        
        for (int idx=0; idx<nodesList.getLength(); idx++) {
            node = nodesList.item(idx);
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                if (node.getNodeName().equalsIgnoreCase("url")) {
                    // Just get the real URL string now.
                    _urlProp = (node.getFirstChild() == null) ? null :
                        node.getFirstChild().getNodeValue();
                    if (_urlProp != null) {
                        // If expansion fails or yields null, the raw text is used instead.
                        String expandedUrl = null;
                        try {
                            expandedUrl = Misc.expand(_urlProp);
                        } catch (Exception ex) {
                            // No biggie. Use the unexpanded URL.
                        }
                        if (expandedUrl == null) {
                            expandedUrl = _urlProp;
                        }
                        // Parse order: the expanded text, then the raw text, then the expanded
                        // text with "file:" in front. For example, "/app/lib/x.jar" becomes
                        // "file:/app/lib/x.jar". If every attempt fails, the URL from an earlier
                        // url element, or null, is kept.
                        try {
                            // Try as a well formed URL.
                            url = new URL(expandedUrl);
                        } catch (Exception ex) {
                            try {
                                // Wasn't a well formed URL. Try the
                                // unexpanded URL.
                                url = new URL(_urlProp);
                            } catch (Exception exe) {
                                // Still no cigar, punt with a file: protocol.
                                try {
                                    url = new URL("file:" + expandedUrl);
                                } catch (MalformedURLException mue) {
                                }
                            }
                        }
                        
                    }
                }
            }
        }
        // With no usable URL, _cs stays null and getCodeSource returns null.
        if (url != null) {
            // No certificates are attached. The location is canonicalized next, so _cs may differ
            // from the parsed URL.
            _cs = new CodeSource(url, (Certificate[])null);
	    _cs = PolicyUtil.canonicalizeCodebase(_cs, false);
        }
    }



    private JAZNConfig getJAZNConfig() {
        return _config;
    }


    private String getURLProp() {
        return _urlProp;
    }


    public final CodeSource getCodeSource() {
        return _cs;
    }


    /**
     * Serializes this XMLCodeSource to the specified Writer at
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
     * Serializes this XMLCodeSource to the specified Writer at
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
        FormattedWriter childWriter = new FormattedWriter(w, brace + 1);

        myWriter.writeln("<codesource>");
        // The raw XML text is preferred over the in-memory location so that unexpanded references
        // survive a save and reload. If neither exists, or the code source has no location, an
        // empty codesource element is written.
        if (getURLProp() != null) {
            // Something directly from the XML - expansion and all. OK.
            childWriter.writeln("<url>" + XMLJAZNProvider.escape(getURLProp()) + "</url>");
        } else if (getCodeSource()!= null && getCodeSource().getLocation() != null) {
            // Last ditch. What we use in memory might not be OK to write out
            // in that it might not have ${} references and so on.
            childWriter.writeln("<url>" +
                    XMLJAZNProvider.escape(getCodeSource().getLocation().toString()) + "</url>");
        }
        myWriter.writeln("</codesource>");
    }
}
