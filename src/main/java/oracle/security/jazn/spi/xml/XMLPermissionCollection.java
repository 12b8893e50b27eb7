/*
 * Reads the permission elements below a DOM node into a list of Permission objects, answers
 * implies queries against that list, and writes the list back out as XML. The constructor builds
 * each entry by reflection through newPermission and stores it with add. A class that cannot be
 * loaded or built becomes an UnresolvedPermission, and writeXML writes such an entry with its
 * unresolved type, name and actions. An entry that was read in can therefore be written back with
 * the same class, name and actions.
 */
package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Writer;
import java.lang.reflect.Constructor;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.UnresolvedPermission;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Vector;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.FormattedWriter;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The permissions of an XML grant entry. A permission whose class is not found is kept
 * as an UnresolvedPermission.
 */
public class XMLPermissionCollection extends PermissionCollection
    implements XMLJAZNObject {

    // JAZNConfig environment
    private JAZNConfig _config;

    /**
     * Holds the permissions in the order they were added, with no removal of duplicates; elements,
     * writeXML and toString all follow this order.
     */
    private Vector _perms = new Vector();


    /**
     * Only direct child elements named permission, in any letter case, are read; text nodes, other
     * elements and deeper descendants are skipped. Each element's class, name and actions child
     * texts go to newPermission.
     */
    public XMLPermissionCollection(JAZNConfig config, Node root) {
        _config = config;
        NodeList nodesList = root.getChildNodes();
        for (int idx=0; idx<nodesList.getLength(); idx++) {
            Node node = nodesList.item(idx);
            if (node.getNodeType() == Node.ELEMENT_NODE &&
                node.getNodeName().equalsIgnoreCase("permission")) {
                add(newPermission(XMLJAZNProvider.childText(node, "class"),
                                  XMLJAZNProvider.childText(node, "name"),
                                  XMLJAZNProvider.childText(node, "actions")));
            }
        }
    }


    /**
     * Picks a constructor by which texts are present: actions non-null uses (String, String) even
     * when name is null, else a non-null name uses (String), else the no-argument one. For example
     * class java.io.FilePermission, name /tmp/x, actions read gives new FilePermission("/tmp/x",
     * "read"). Any exception along the way, such as a missing class or constructor or a failing
     * cast, yields an UnresolvedPermission with no certificates.
     */
    private static Permission newPermission(String cls, String name, String actions) {
        try {
            Class c = Class.forName(cls);
            if (actions != null) {
                Constructor ctor = c.getConstructor(new Class[] { String.class, String.class });
                return (Permission) ctor.newInstance(new Object[] { name, actions });
            }
            if (name != null) {
                Constructor ctor = c.getConstructor(new Class[] { String.class });
                return (Permission) ctor.newInstance(new Object[] { name });
            }
            return (Permission) c.getConstructor(new Class[0]).newInstance(new Object[0]);
        } catch (Exception e) {
            if (Dbg.LOG) e.printStackTrace();
            return new UnresolvedPermission(cls, name, actions, null);
        }
    }


    /**
     * Once the collection has been marked read-only through the base class, every add throws a
     * SecurityException with no message.
     */
    public void add(Permission permission) {
        if (isReadOnly()) {
            throw new SecurityException();
        }
        _perms.add(permission);
    }


    /**
     * Scans in order and stops at the first member that implies the request on its own; members
     * are never combined. Separate read and write FilePermissions on one file therefore do not
     * imply read,write.
     */
    public boolean implies(Permission permission) {
        for (Iterator i = _perms.iterator(); i.hasNext(); ) {
            if (((Permission) i.next()).implies(permission)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Enumerates the backing Vector in insertion order.
     */
    public Enumeration elements() {
        return _perms.elements();
    }


    public void writeXML(Writer w)
        throws IOException {
        writeXML(0, w);
    }


    /**
     * brace is the indent depth in tabs. With brace 0, permissions is written flush left, each
     * permission one tab in and its fields two tabs in. A negative depth or a null writer is
     * refused before anything is written.
     */
    public void writeXML(int brace, Writer w)
        throws IOException {
        if (brace < 0 || w == null) {
            throw new IllegalArgumentException();
        }
        FormattedWriter myWriter = new FormattedWriter(w, brace);
        FormattedWriter permWriter = new FormattedWriter(w, brace + 1);
        FormattedWriter fieldWriter = new FormattedWriter(w, brace + 2);

        myWriter.writeln("<permissions>");
        for (Iterator i = _perms.iterator(); i.hasNext(); ) {
            Permission p = (Permission) i.next();
            String cls = p.getClass().getName();
            String name = p.getName();
            String actions = p.getActions();
            // An unresolved entry reports its own class and its stored type, name and actions
            // separately, so those stored values replace the reflected ones. The entry is then
            // written as the permission it stands for.
            if (p instanceof UnresolvedPermission) {
                UnresolvedPermission up = (UnresolvedPermission) p;
                cls = up.getUnresolvedType();
                name = up.getUnresolvedName();
                actions = up.getUnresolvedActions();
            }
            permWriter.writeln("<permission>");
            fieldWriter.writeln("<class>" + XMLJAZNProvider.escape(cls) + "</class>");
            // A null name is left out, and on reading back the name text is then null.
            if (name != null) {
                fieldWriter.writeln("<name>" + XMLJAZNProvider.escape(name) + "</name>");
            }
            // Empty actions are left out as well as null ones. Such an entry is rebuilt on reading
            // through the one-string or no-argument constructor.
            if (actions != null && actions.length() > 0) {
                fieldWriter.writeln("<actions>" + XMLJAZNProvider.escape(actions) + "</actions>");
            }
            permWriter.writeln("</permission>");
        }
        myWriter.writeln("</permissions>");
    }


    public String toString() {
        return _perms.toString();
    }
}
