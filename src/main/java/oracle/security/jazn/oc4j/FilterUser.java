/*
 * Wraps another User and passes name, authentication and membership on to it, ordering wrappers by
 * name. After the no-argument constructor the delegate is null, so it must be set before any
 * method is called.
 */
package oracle.security.jazn.oc4j;

import com.evermind.security.Group;
import com.evermind.security.User;

/**
 * A User that hands every call on to its delegate; ordered by name.
 */
public class FilterUser implements User, Comparable
{
    protected User _delegate;

    public FilterUser()
    {
    }

    public FilterUser(User user)
    {
        _delegate = user;
    }

    public User getDelegate()
    {
        return _delegate;
    }

    public String getName()
    {
        return _delegate.getName();
    }

    public boolean authenticate(String password)
    {
        return _delegate.authenticate(password);
    }

    public boolean isMemberOf(Group group)
    {
        return _delegate.isMemberOf(group);
    }

    /**
     * The other object must be a FilterUser, otherwise the cast throws ClassCastException.
     */
    public int compareTo(Object o)
    {
        return getName().compareTo(((FilterUser) o).getName());
    }
}
