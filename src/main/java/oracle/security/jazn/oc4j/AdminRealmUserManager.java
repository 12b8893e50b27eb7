package oracle.security.jazn.oc4j;

import oracle.security.jazn.JAZNConfig;

/**
 * AdminRealmUserManager is the RealmUserManager of a repository that
 * is not synchronized with outside changes.
 */
class AdminRealmUserManager
    extends 	RealmUserManager {

public AdminRealmUserManager(JAZNConfig config) {
    super(config);
}

}
