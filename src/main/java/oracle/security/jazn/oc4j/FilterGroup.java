package oracle.security.jazn.oc4j;

import com.evermind.security.Group;

/**
 * A Group that hands every call on to its delegate; ordered by name.
 */
public class FilterGroup implements Group, Comparable
{
    protected Group _delegate;

    public FilterGroup()
    {
    }

    public FilterGroup(Group group)
    {
        _delegate = group;
    }

    public Group getDelegate()
    {
        return _delegate;
    }

    public String getName()
    {
        return _delegate.getName();
    }

    public int compareTo(Object o)
    {
        return getName().compareTo(((FilterGroup) o).getName());
    }
}
