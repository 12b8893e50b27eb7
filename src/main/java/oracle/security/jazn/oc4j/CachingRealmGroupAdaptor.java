/*
 * Builds caching-realm groups from a name or from a RealmRole, adding nothing to
 * RealmGroupAdaptor.
 */
package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmRole;

/**
 * The RealmGroupAdaptor of a CachingRealmUserManager.
 */
class CachingRealmGroupAdaptor extends RealmGroupAdaptor
{
    CachingRealmGroupAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
    }

    CachingRealmGroupAdaptor(GenericUserManager mgr, RealmRole role)
    {
        super(mgr, role);
    }
}
