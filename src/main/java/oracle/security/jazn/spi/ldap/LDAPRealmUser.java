package oracle.security.jazn.spi.ldap;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

import oracle.ldap.util.Guid;
import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNException;
import oracle.security.jazn.JAZNNamingException;
import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Dbg;

/**
 * A user of a directory realm: the entry at its DN. It holds no credentials; the directory
 * checks the password.
 */
public class LDAPRealmUser extends RealmUser
{
    private JAZNConfig _config;
    private String _dn;

    public LDAPRealmUser(JAZNConfig config, String name, String dn, Guid guid, Realm realm)
    {
        super(name, null);
        _config = config;
        _dn = dn;
    }

    /**
     * The values of the entry's attribute attr, or null when the entry has none.
     */
    public String[] getProperties(String attr) throws JAZNException
    {
        try {
            Attribute a = LDAPUtil.getLDAPUtil(_config).
                getAttributes(_dn, new String[] { attr }).get(attr);
            if (a == null)
                return null;
            String[] values = new String[a.size()];
            for (int i = 0; i < values.length; i++)
                values[i] = (String) a.get(i);
            return values;
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            throw new JAZNNamingException(e.getMessage(), e);
        }
    }

    /**
     * Binds to ldap.url as the user's DN with password. An empty password fails, because the
     * directory would take it for an anonymous bind.
     */
    public boolean authenticate(String password)
    {
        if (password == null || password.length() == 0)
            return false;

        try {
            DirContextPool.connect(_config, _dn, password).close();
            return true;
        } catch (NamingException e) {
            if (Dbg.LOG) e.printStackTrace();
            return false;
        }
    }
}
