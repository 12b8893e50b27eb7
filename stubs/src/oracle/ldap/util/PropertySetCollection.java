/*
 * Stand-in for the directory SDK's PropertySetCollection (outside code): the entries that
 * Util.getEntryDetails found.
 */
package oracle.ldap.util;

import java.util.ArrayList;

import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.SearchResult;

/**
 * Drains the whole search enumeration in the constructor, keeping one PropertySet per result, in
 * order.
 */
public class PropertySetCollection
{
    private ArrayList _sets = new ArrayList();

    public PropertySetCollection(NamingEnumeration results, String[] attrs)
        throws NamingException
    {
        while (results.hasMore())
            _sets.add(new PropertySet((SearchResult) results.next(), attrs));
    }

    public int size()
    {
        return _sets.size();
    }

    public PropertySet getPropertySet(int i)
    {
        return (PropertySet) _sets.get(i);
    }
}
