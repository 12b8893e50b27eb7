/*
 * Stand-in for the directory SDK's Util (outside code): the id type of a Kerberos principal,
 * an entry search through JNDI and a print of its results.
 */
package oracle.ldap.util;

import javax.naming.NamingException;
import javax.naming.directory.DirContext;
import javax.naming.directory.SearchControls;

public class Util
{
    public static final int IDTYPE_KERB_PRINCIPAL = 4;

    /**
     * Searches ctx from base with filter in the given SearchControls scope, returning attrs.
     */
    public static PropertySetCollection getEntryDetails(DirContext ctx, String base,
                                                        String filter, int scope,
                                                        String[] attrs)
        throws NamingException
    {
        return new PropertySetCollection(ctx.search(base, filter,
            new SearchControls(scope, 0, 0, attrs, false, false)), attrs);
    }

    /**
     * Prints each entry as its DN and then one "attribute: values" line per requested attribute.
     */
    public static void printResults(PropertySetCollection psc)
    {
        for (int i = 0; psc != null && i < psc.size(); i++)
            System.out.println(psc.getPropertySet(i));
    }
}
