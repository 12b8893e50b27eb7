package oracle.security.jazn.oc4j;

import oracle.security.jazn.JAZNException;
import oracle.security.jazn.realm.Realm;

/**
 * The realm of a principal name: the realm named before a '/' in the
 * name, else the manager's default realm.
 */
class RealmPrincipalInfo
{
    Realm realm;

    RealmPrincipalInfo(RealmUserManager mgr, String name) throws JAZNException
    {
        int i = name.indexOf('/');
        if (i != -1)
            realm = mgr.getJAZNConfig().getRealmManager().getRealm(name.substring(0, i));
        else
            realm = mgr.getDefaultRealm();
    }
}
