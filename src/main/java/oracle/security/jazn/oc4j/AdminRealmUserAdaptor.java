/*
 * Builds admin-realm users from a name or from a RealmUser, adding nothing to RealmUserAdaptor.
 */
package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmUser;

/**
 * The RealmUserAdaptor of a AdminRealmUserManager.
 */
class AdminRealmUserAdaptor extends RealmUserAdaptor
{
    AdminRealmUserAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
    }

    AdminRealmUserAdaptor(GenericUserManager mgr, RealmUser user)
    {
        super(mgr, user);
    }
}
