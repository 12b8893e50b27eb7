/*
 * Keeps a realm's users and roles in two in-memory maps keyed by name, and serves itself as both
 * its user manager and its role manager. addUser and addRole fill the maps, and a repeated name
 * replaces the earlier entry. getUser and getRole first pass the name through localName, so
 * "sales/alice" and "alice" both find user alice of realm sales. getUsers and getRoles return new
 * sets, so changing a returned set leaves the maps as they are.
 */
package oracle.security.jazn.realm;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import oracle.security.jazn.JAZNException;

/**
 * A realm: its users and roles, held in memory by name.
 */
public class Realm implements UserManager, RoleManager
{
    protected String _name;
    protected HashMap _users = new HashMap();
    protected HashMap _roles = new HashMap();

    public Realm(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public UserManager getUserManager()
    {
        return this;
    }

    public RoleManager getRoleManager()
    {
        return this;
    }

    public void addUser(RealmUser user)
    {
        _users.put(user.getName(), user);
    }

    public void addRole(RealmRole role)
    {
        _roles.put(role.getName(), role);
    }

    /**
     * The name without a leading "<realm>/".
     */
    protected String localName(String name)
    {
        String prefix = _name + "/";
        // Only this realm's own prefix is removed: in realm "sales", "hr/alice" stays as it is and
        // matches no user or role.
        return name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }

    public RealmUser getUser(String name) throws JAZNException
    {
        // Returns null when no user has that local name.
        return (RealmUser) _users.get(localName(name));
    }

    public int getUserCount() throws JAZNException
    {
        return _users.size();
    }

    public Set getUsers() throws JAZNException
    {
        return new HashSet(_users.values());
    }

    public RealmRole getRole(String name) throws JAZNException
    {
        return (RealmRole) _roles.get(localName(name));
    }

    public int getRoleCount() throws JAZNException
    {
        return _roles.size();
    }

    public Set getRoles() throws JAZNException
    {
        return new HashSet(_roles.values());
    }

    public String toString()
    {
        return "[Realm: " + _name + "]";
    }
}
