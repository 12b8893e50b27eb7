/*
 * Builds caching-realm users from a name or from a RealmUser, adding nothing to RealmUserAdaptor.
 */
package oracle.security.jazn.oc4j;

import oracle.security.jazn.realm.RealmUser;

/**
 * The RealmUserAdaptor of a CachingRealmUserManager.
 */
class CachingRealmUserAdaptor extends RealmUserAdaptor
{
    CachingRealmUserAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
    }

    CachingRealmUserAdaptor(GenericUserManager mgr, RealmUser user)
    {
        super(mgr, user);
    }
}
