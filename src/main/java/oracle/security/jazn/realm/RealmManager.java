/*
 * Keeps realms in a map keyed by realm name. Adding a realm whose name is already held replaces
 * the earlier one, getRealm returns null for an unknown name, and getRealms returns a new set.
 */
package oracle.security.jazn.realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.security.jazn.JAZNException;

/**
 * Holds the realms of a provider by name.
 */
public class RealmManager
{
    protected HashMap _realms = new HashMap();

    public void addRealm(Realm realm)
    {
        _realms.put(realm.getName(), realm);
    }

    public Set getRealms() throws JAZNException
    {
        return new HashSet(_realms.values());
    }

    public Realm getRealm(String name) throws JAZNException
    {
        return (Realm) _realms.get(name);
    }
}
