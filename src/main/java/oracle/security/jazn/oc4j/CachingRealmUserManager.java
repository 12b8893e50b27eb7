package oracle.security.jazn.oc4j;

import oracle.security.jazn.JAZNConfig;

/**
 * CachingRealmUserManager is the RealmUserManager of a directory that
 * keeps the users of SSO requests in their HTTP sessions.
 */
class CachingRealmUserManager
    extends 	RealmUserManager {

public CachingRealmUserManager(JAZNConfig config) {
    super(config);
}

protected boolean isCacheEnabled() {
    return true;
}

}
