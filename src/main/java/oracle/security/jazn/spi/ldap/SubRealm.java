package oracle.security.jazn.spi.ldap;

import java.util.HashSet;
import java.util.Set;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.SearchResult;

import oracle.ldap.util.Util;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNNamingException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Dbg;

/**
 * A realm of a directory, read live: its users are the children of cn=Users under the realm
 * entry, found by the attribute that the realm's orclcommonnicknameattribute names; its roles
 * are the children of cn=Groups, found by cn, their members in uniquemember. A user's, role's
 * or member's name is the value of its DN's first RDN.
 */
public class SubRealm extends Realm
{
    private static final String NICKNAME_ATTR = "orclcommonnicknameattribute";

    private JAZNConfig _config;
    private String _dn;

    public SubRealm(JAZNConfig config, String name, String dn)
    {
        super(name);
        _config = config;
        _dn = dn;
    }

    // the value of the first RDN of dn
    static String rdnValue(String dn)
    {
        return LDAPUtil.extractName(dn, dn.substring(0, dn.indexOf('=')));
    }

    /**
     * The first value of the realm entry's attribute attr, or null.
     */
    public String getUserNamingAttribute(String attr) throws JAZNException
    {
        try {
            Attribute a = LDAPUtil.getLDAPUtil(_config).
                getAttributes(_dn, new String[] { attr }).get(attr);
            return (a == null) ? null : (String) a.get();
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
    }

    /**
     * The user whose krbprincipalname (IDTYPE_KERB_PRINCIPAL) or, for any other type, whose
     * nickname attribute is id; the search returns attrs. Null when there is none.
     */
    public RealmUser getUser(String id, int idType, String[] attrs) throws JAZNException
    {
        String key = (idType == Util.IDTYPE_KERB_PRINCIPAL) ? "krbprincipalname" :
            getUserNamingAttribute(NICKNAME_ATTR);
        try {
            NamingEnumeration ne = LDAPUtil.getLDAPUtil(_config).search(
                "cn=Users," + _dn, new BasicAttributes(key, id, true), attrs);
            if (!ne.hasMore())
                return null;
            String dn = ((SearchResult) ne.next()).getNameInNamespace();
            return new LDAPRealmUser(_config, rdnValue(dn), dn, null, this);
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
    }

    public RealmUser getUser(String name) throws JAZNException
    {
        return getUser(localName(name), 0, new String[0]);
    }

    public int getUserCount() throws JAZNException
    {
        return getUsers().size();
    }

    public Set getUsers() throws JAZNException
    {
        HashSet users = new HashSet();
        try {
            NamingEnumeration ne = children("cn=Users," + _dn, new String[0]);
            while (ne.hasMore()) {
                String dn = ((SearchResult) ne.next()).getNameInNamespace();
                users.add(new LDAPRealmUser(_config, rdnValue(dn), dn, null, this));
            }
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
        return users;
    }

    public RealmRole getRole(String name) throws JAZNException
    {
        try {
            NamingEnumeration ne = LDAPUtil.getLDAPUtil(_config).search("cn=Groups," + _dn,
                new BasicAttributes("cn", localName(name), true),
                new String[] { "uniquemember" });
            return ne.hasMore() ? newRole((SearchResult) ne.next()) : null;
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
    }

    public int getRoleCount() throws JAZNException
    {
        return getRoles().size();
    }

    public Set getRoles() throws JAZNException
    {
        HashSet roles = new HashSet();
        try {
            NamingEnumeration ne = children("cn=Groups," + _dn, new String[] { "uniquemember" });
            while (ne.hasMore())
                roles.add(newRole((SearchResult) ne.next()));
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
        return roles;
    }

    // the entries right below base (no matching attributes match them all)
    private NamingEnumeration children(String base, String[] attrs)
        throws NamingException, JAZNException
    {
        return LDAPUtil.getLDAPUtil(_config).search(base, new BasicAttributes(true), attrs);
    }

    private RealmRole newRole(SearchResult sr) throws NamingException
    {
        HashSet members = new HashSet();
        Attribute a = sr.getAttributes().get("uniquemember");
        for (int i = 0; a != null && i < a.size(); i++)
            members.add(rdnValue((String) a.get(i)));
        return new RealmRole(rdnValue(sr.getNameInNamespace()), members);
    }
}
