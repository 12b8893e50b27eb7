/*
 * Builds a filter user whose delegate JAZNFilterUser picks from the manager's type, starting from
 * either a user name or a realm user; toString reports only the delegate's name.
 */
package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmUser;

/**
 * A User Adaptor that delegates to a RealmUser.
 *
 */

public class JAZNUserAdaptor extends JAZNUserManager.JAZNFilterUser
{
    protected JAZNUserAdaptor(GenericUser user)
    {
        super(user);
    }

    JAZNUserAdaptor(GenericUserManager um, String user)
    {
        super(um, user);
    }

    JAZNUserAdaptor(GenericUserManager um, RealmUser user)
    {
        super(um, user);
    }

    public String toString()
    {
        return new StringBuffer("[JAZNUserAdaptor: user=").
                       append(getDelegate().getName()).
                       append("]").toString();
    }
}
