package oracle.security.jazn.oc4j;

import oracle.security.jazn.JAZNConfig;

/**
 * DelegateUserManager serves a config without realms: every lookup
 * goes to the parent manager.
 */
class DelegateUserManager
    extends 	GenericUserManager {

public DelegateUserManager(JAZNConfig config) {
    super(config);
}

}
