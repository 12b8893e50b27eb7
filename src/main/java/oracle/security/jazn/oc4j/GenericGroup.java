/*
 * Represents a group by its name and owning manager; only getName is implemented here.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.Group;

/**
 * A group known by its name only.
 */
class GenericGroup implements Group
{
    protected GenericUserManager _userMgr;
    protected String _name;

    GenericGroup(GenericUserManager mgr, String name)
    {
        _userMgr = mgr;
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
