/*
 * Builds a directory's realms from the directory on each request instead of holding them. Each
 * getRealms call lists the entries under the configured realm base, rebuilds the inherited map
 * from them as SubRealm objects, and returns a copy of that map. getRealm runs that listing first,
 * so a lookup by name sees realms added or removed in the directory since the previous call. Both
 * methods are synchronized because they share the inherited map. Naming failures are logged and
 * rethrown as JAZNNamingException.
 */
package oracle.security.jazn.spi.ldap;

import java.util.Set;

import javax.naming.NameClassPair;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNNamingException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmManager;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;

/**
 * The realms of a directory: the children of the ldap.realm.base entry, read anew on each
 * call. A realm's name is the value of its DN's first RDN.
 */
public class LDAPRealmManager extends RealmManager
{
    private JAZNConfig _config;

    public LDAPRealmManager(JAZNConfig config)
    {
        _config = config;
    }

    public synchronized Set getRealms() throws JAZNException
    {
        String base = _config.getProperty(Env.LDAP_REALM_BASE);
        try {
            NamingEnumeration ne = LDAPUtil.getLDAPUtil(_config).list(base);
            // The map is cleared only after list has returned, so a failing list keeps the
            // previous realms. A failure while iterating leaves only the realms read so far.
            _realms.clear();
            while (ne.hasMore()) {
                // list gives names relative to base, so base is appended to form the full DN:
                // "cn=acme" under "cn=Realms,dc=x" gives "cn=acme,cn=Realms,dc=x" and the realm
                // name "acme".
                String dn = ((NameClassPair) ne.next()).getName() + "," + base;
                addRealm(new SubRealm(_config, SubRealm.rdnValue(dn), dn));
            }
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
        return super.getRealms();
    }

    public synchronized Realm getRealm(String name) throws JAZNException
    {
        // Relisting under the same lock makes the lookup answer from the listing it has just made.
        getRealms();
        return super.getRealm(name);
    }

    /**
     * The realm whose DN the realm base's orcldefaultsubscriber holds, or null.
     */
    public Realm getDefaultSubscriberRealm() throws JAZNException
    {
        try {
            Attribute a = LDAPUtil.getLDAPUtil(_config).getAttributes(
                _config.getProperty(Env.LDAP_REALM_BASE),
                new String[] { "orcldefaultsubscriber" }).get("orcldefaultsubscriber");
            if (a == null)
                return null;
            // Only the attribute's first value is used. The realm is built straight from that DN,
            // is not looked up among the listed realms, and is not added to the map.
            String dn = (String) a.get();
            return new SubRealm(_config, SubRealm.rdnValue(dn), dn);
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
    }
}
