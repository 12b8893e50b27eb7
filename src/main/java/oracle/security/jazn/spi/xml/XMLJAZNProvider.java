/*
 * Loads realms and grant entries from the XML data store into memory and writes them back. The
 * constructor loads at once and throws JAZNInitException if reading fails. load builds a fresh
 * RealmManager and grant list and assigns them only after the whole document is read. persist
 * writes the complete document through the store and clears both bits. refresh reloads only when
 * the store reports being out of sync, a state kept in the store and not in the superclass. load,
 * writeXML, persist and refresh are synchronized on the provider, so a reload and a write do not
 * interleave.
 */
package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNInitException;
import oracle.security.jazn.JAZNRuntimeException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.spi.JAZNProvider;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.FormattedWriter;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The XML provider: reads jazn-data.xml through an FSXMLStore into realms and grant entries,
 * and writes them back.
 */
public class XMLJAZNProvider extends JAZNProvider {

    private JAZNConfig _config;
    /**
     * Reads and writes the data file, and also holds the out-of-sync state.
     */
    private XMLStore _store;
    /**
     * Replaced as a whole on each load, never edited in place here. A manager obtained from
     * getRealmManager before a reload is not the one in use afterwards.
     */
    private RealmManager _realmMgr;
    private ArrayList _grants;


    public XMLJAZNProvider(JAZNConfig config) {
        _config = config;
        // The store must exist before load, which reads through it.
        _store = new FSXMLStore(config);
        try {
            load();
        } catch (JAZNException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNInitException(e.getMessage(), e);
        }
        // Dirty data is saved when the VM exits.
        if (config.getPersistenceMode() == 1) {
            // The hook persists only if the dirty bit is set at exit. A failure is only logged,
            // because the VM is exiting.
            Runtime.getRuntime().addShutdownHook(new Thread() {
                public void run() {
                    try {
                        if (isDirty()) persist();
                    } catch (JAZNException e) {
                        if (Dbg.LOG) e.printStackTrace();
                    }
                }
            });
        }
    }


    public RealmManager getRealmManager() {
        return _realmMgr;
    }


    // The text of the first child element called name, or null.
    static String childText(Node parent, String name) {
        Node node = child(parent, name);
        // The text is trimmed, which drops the indentation around a value. A missing element gives
        // null, not an empty string.
        return (node == null) ? null : node.getTextContent().trim();
    }


    // s as element text: &, < and > escaped.
    static String escape(String s) {
        // & is replaced first so that the & of the &lt; and &gt; added afterwards is not escaped
        // again: "a<b&c" becomes "a&lt;b&amp;c".
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }


    // The child elements called name.
    private static ArrayList children(Node parent, String name) {
        ArrayList list = new ArrayList();
        // A null parent, such as a missing section element, gives an empty list, so load treats a
        // missing jazn-realm, users, roles, members or jazn-policy section as empty.
        if (parent == null) return list;
        NodeList nodesList = parent.getChildNodes();
        for (int idx=0; idx<nodesList.getLength(); idx++) {
            Node node = nodesList.item(idx);
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equalsIgnoreCase(name)) {
                list.add(node);
            }
        }
        return list;
    }


    private static Node child(Node parent, String name) {
        ArrayList list = children(parent, name);
        // The first match in document order wins.
        return list.isEmpty() ? null : (Node) list.get(0);
    }


    /**
     * Reads the store. A data file that does not exist yet gives empty data.
     */
    private synchronized void load() throws JAZNException {
        RealmManager realmMgr = new RealmManager();
        ArrayList grants = new ArrayList();

        // For a file: URL the file is read only if it exists, and a missing file leaves realms and
        // grants empty. Any other URL is always read.
        if (!_store.getJAZNDataURL().getProtocol().equals("file") ||
            _store.getJAZNDataFile().exists()) {
            Element root;
            Reader r = _store.getJAZNReader();
            try {
                // Failures of any kind, including a malformed document, are wrapped in
                // JAZNException.
                root = DocumentBuilderFactory.newInstance().newDocumentBuilder().
                    parse(new InputSource(r)).getDocumentElement();
                r.close();
            } catch (Exception e) {
                throw new JAZNException(e.getMessage(), e);
            }

            Iterator i = children(child(root, "jazn-realm"), "realm").iterator();
            while (i.hasNext()) {
                Node realmNode = (Node) i.next();
                // A repeated realm, user or role name replaces the earlier entry of that name.
                Realm realm = new Realm(childText(realmNode, "name"));
                Iterator u = children(child(realmNode, "users"), "user").iterator();
                while (u.hasNext()) {
                    Node userNode = (Node) u.next();
                    realm.addUser(new RealmUser(childText(userNode, "name"),
                                                childText(userNode, "credentials")));
                }
                Iterator g = children(child(realmNode, "roles"), "role").iterator();
                while (g.hasNext()) {
                    Node roleNode = (Node) g.next();
                    HashSet members = new HashSet();
                    Iterator m = children(child(roleNode, "members"), "member").iterator();
                    while (m.hasNext()) {
                        // Only each member's name is kept. Its type element is not read, and
                        // writeXML works the type out again when it writes.
                        members.add(childText((Node) m.next(), "name"));
                    }
                    realm.addRole(new RealmRole(childText(roleNode, "name"), members));
                }
                realmMgr.addRealm(realm);
            }

            Iterator p = children(child(root, "jazn-policy"), "grant").iterator();
            while (p.hasNext()) {
                grants.add(new XMLGrantEntry(_config, (Node) p.next()));
            }
        }

        // Assigned only at the end, so a load that throws leaves the previous realms and grants in
        // effect.
        _realmMgr = realmMgr;
        _grants = grants;
    }


    /**
     * Writes all the realms and grants to w and flushes it.
     */
    public synchronized void writeXML(Writer w) throws IOException {
        // One writer per indentation level, from the document element at 0 down to a role member's
        // type and name at 7.
        FormattedWriter w0 = new FormattedWriter(w, 0);
        FormattedWriter w1 = new FormattedWriter(w, 1);
        FormattedWriter w2 = new FormattedWriter(w, 2);
        FormattedWriter w3 = new FormattedWriter(w, 3);
        FormattedWriter w4 = new FormattedWriter(w, 4);
        FormattedWriter w5 = new FormattedWriter(w, 5);
        FormattedWriter w6 = new FormattedWriter(w, 6);
        FormattedWriter w7 = new FormattedWriter(w, 7);

        w0.writeln("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
        w0.writeln("<jazn-data>");
        w1.writeln("<jazn-realm>");
        try {
            // Realms, users and roles come out of hash sets, so their order in the file need not
            // match the order they were read in.
            Iterator i = _realmMgr.getRealms().iterator();
            while (i.hasNext()) {
                Realm realm = (Realm) i.next();
                w2.writeln("<realm>");
                w3.writeln("<name>" + escape(realm.getName()) + "</name>");
                w3.writeln("<users>");
                Iterator u = realm.getUsers().iterator();
                while (u.hasNext()) {
                    RealmUser user = (RealmUser) u.next();
                    w4.writeln("<user>");
                    w5.writeln("<name>" + escape(user.getName()) + "</name>");
                    // A user without credentials, such as one read without a credentials element,
                    // is written without one.
                    if (user.getCredentials() != null)
                        w5.writeln("<credentials>" + escape(user.getCredentials()) + "</credentials>");
                    w4.writeln("</user>");
                }
                w3.writeln("</users>");
                w3.writeln("<roles>");
                Iterator g = realm.getRoles().iterator();
                while (g.hasNext()) {
                    RealmRole role = (RealmRole) g.next();
                    w4.writeln("<role>");
                    w5.writeln("<name>" + escape(role.getName()) + "</name>");
                    w5.writeln("<members>");
                    Iterator m = role.getMembers().iterator();
                    while (m.hasNext()) {
                        String member = (String) m.next();
                        // A member is a role when the realm holds a role of that name.
                        String type = (realm.getRole(member) != null) ? "role" : "user";
                        w6.writeln("<member>");
                        w7.writeln("<type>" + type + "</type>");
                        w7.writeln("<name>" + escape(member) + "</name>");
                        w6.writeln("</member>");
                    }
                    w5.writeln("</members>");
                    w4.writeln("</role>");
                }
                w3.writeln("</roles>");
                w2.writeln("</realm>");
            }
        } catch (JAZNException e) {
            // Realm lookups can throw JAZNException. It is rethrown as IOException, the only
            // checked exception writeXML declares, and only its message is kept.
            throw new IOException(e.getMessage());
        }
        w1.writeln("</jazn-realm>");
        w1.writeln("<jazn-policy>");
        Iterator p = _grants.iterator();
        while (p.hasNext()) {
            ((XMLGrantEntry) p.next()).writeXML(2, w);
        }
        w1.writeln("</jazn-policy>");
        w0.writeln("</jazn-data>");
        w.flush();
    }


    /**
     * Writes through the store, then records the file's new time and clears the dirty bit.
     */
    public synchronized void persist() throws JAZNException {
        // If writing or closing fails, JAZNException is thrown and both bits are left as they
        // were.
        Writer w = _store.getJAZNWriter();
        try {
            writeXML(w);
            w.close();
        } catch (IOException e) {
            throw new JAZNException(e.getMessage(), e);
        }
        // Clearing the store's out-of-sync bit after this write keeps the next refresh from
        // reloading what was just written.
        setOutOfSyncBit(false);
        setDirtyBit(false);
    }


    /**
     * Reloads the data when the store changed outside.
     */
    public synchronized void refresh() {
        // Without an out-of-sync report, refresh does nothing and changes held in memory stay.
        if (!isOutOfSync()) return;
        try {
            load();
        } catch (JAZNException e) {
            if (Dbg.LOG) e.printStackTrace();
            // Wrapped in an unchecked exception because refresh declares no checked one. The
            // previous data stays loaded, because load assigns its fields only at the end.
            throw new JAZNRuntimeException(e.getMessage(), e);
        }
    }


    public void setOutOfSyncBit(boolean outOfSync) {
        // Delegates to the store, so the out-of-sync state lives there and the inherited field is
        // not used.
        _store.setOutOfSyncBit(outOfSync);
    }


    public boolean isOutOfSync() {
        return _store.isOutOfSync();
    }


    public String toString() {
        return "[XMLJAZNProvider: " + _store + "]";
    }
}
