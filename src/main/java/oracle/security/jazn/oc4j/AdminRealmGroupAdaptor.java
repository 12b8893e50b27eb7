/*
 * Builds admin-realm groups from a name or from a RealmRole, adding nothing to RealmGroupAdaptor.
 */
package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmRole;

/**
 * The RealmGroupAdaptor of a AdminRealmUserManager.
 */
class AdminRealmGroupAdaptor extends RealmGroupAdaptor
{
    AdminRealmGroupAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
    }

    AdminRealmGroupAdaptor(GenericUserManager mgr, RealmRole role)
    {
        super(mgr, role);
    }
}
