/*
 * Stand-in for the directory SDK's PropertySet (outside code): one entry found by
 * Util.getEntryDetails, with one Property per requested attribute, in the order requested.
 */
package oracle.ldap.util;

import java.util.ArrayList;

import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.SearchResult;

public class PropertySet
{
    private String _dn;
    private ArrayList _props = new ArrayList();

    public PropertySet(SearchResult result, String[] attrs) throws NamingException
    {
        _dn = result.getNameInNamespace();
        for (int i = 0; i < attrs.length; i++) {
            Attribute a = result.getAttributes().get(attrs[i]);
            _props.add(new Property((a == null) ? new BasicAttribute(attrs[i]) : a));
        }
    }

    public Property getProperty(int i)
    {
        return (Property) _props.get(i);
    }

    public String toString()
    {
        StringBuffer sb = new StringBuffer("dn: ").append(_dn);
        for (int i = 0; i < _props.size(); i++)
            sb.append("\n").append(_props.get(i));
        return sb.toString();
    }
}
