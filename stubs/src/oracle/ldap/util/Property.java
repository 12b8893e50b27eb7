/*
 * Stand-in for the directory SDK's Property (outside code): the values of one requested
 * attribute of an entry found by Util.getEntryDetails (none when the entry lacks it). Hands on
 * to the JNDI attribute.
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;

public class Property
{
    private Attribute _attr;

    public Property(Attribute attr)
    {
        _attr = attr;
    }

    public int size()
    {
        return _attr.size();
    }

    /**
     * The i-th value, or null past the last one.
     */
    public Object getValue(int i) throws NamingException
    {
        return (i < _attr.size()) ? _attr.get(i) : null;
    }

    public String toString()
    {
        return _attr.toString();
    }
}
