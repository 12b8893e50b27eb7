package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmRole;

/**
 * A Group standing for a RealmRole of a RealmUserManager.
 */
class RealmGroupAdaptor extends GenericGroup
{
    RealmGroupAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
    }

    RealmGroupAdaptor(GenericUserManager mgr, RealmRole role)
    {
        super(mgr, role.getName());
    }
}
