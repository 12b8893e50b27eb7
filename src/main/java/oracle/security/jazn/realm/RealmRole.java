package oracle.security.jazn.realm;

import java.util.Set;

/**
 * A role of a realm, with the names of its member users and roles.
 */
public class RealmRole
{
    protected String _name;
    protected Set _members;

    public RealmRole(String name, Set members)
    {
        _name = name;
        _members = members;
    }

    public String getName()
    {
        return _name;
    }

    public Set getMembers()
    {
        return _members;
    }

    public String toString()
    {
        return "[RealmRole: " + _name + "]";
    }
}
