/*
 * Picks one concrete user manager from the security configuration and installs it as the delegate
 * that the inherited filter methods forward to. getUMType reads configuration flags in a fixed
 * priority order and returns a type constant; the constructor calls getUM once to turn that
 * constant into an instance. The nested filter group and user classes wrap each group or user in
 * the adaptor that matches the manager it comes from. A per-thread attribute map, kept apart from
 * any manager, lets code on the same thread pass values such as an authentication status from one
 * call to another.
 */
package oracle.security.jazn.oc4j;

import java.security.AccessController;
import java.util.HashMap;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.JAZNRuntimeException;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;

/**
 * This class collapses the various User and Group Managers within
 * the Oracle Identity Management Framework into a single User and
 * Group Manager.
 *
 */

public class JAZNUserManager extends FilterUserManager
{
    /**
     * These five constants are the only values getUMType returns and the only cases getUM accepts.
     */
    final static int GENERIC_UM     = 0;
    final static int DELEGATE_UM    = 1;
    final static int REALM_UM       = 2;
    final static int CACHE_REALM_UM = 3;
    final static int ADMIN_REALM_UM = 4;

    /**
     * Each thread gets its own HashMap on first access, so get and put need no locking. Entries
     * last as long as the thread does, so a caller that wants a per-request value has to overwrite
     * or clear it first.
     */
    private static ThreadLocal s_attrs =
        new ThreadLocal() {
            protected synchronized Object initialValue() {
                return new HashMap();
            }
        };

    public static Object getThrAttr(Object key)
    {
        return ((HashMap) s_attrs.get()).get(key);
    }

    public static void putThrAttr(Object key, Object val)
    {
        ((HashMap) s_attrs.get()).put(key, val);
    }

    private String getJAZNProperty(JAZNConfig jc, String key, String dflt)
    {
        // Runs the lookup inside doPrivileged, so permissions are checked against this class's
        // protection domain and not against every caller on the stack.
        return (String) AccessController.doPrivileged(
            new GetJAZNConfigPropertyAction(jc, key, dflt)
        );
    }

    private boolean getBoolJAZNProperty(JAZNConfig jc, String key, String dflt)
    {
        // Boolean.valueOf yields true only for "true" in any letter case; a null, empty or
        // misspelled value reads as false.
        return Boolean.valueOf(getJAZNProperty(jc, key, dflt)).booleanValue();
    }

    private int getUMType(JAZNConfig jc)
    {
        // The checks run in a fixed order and the first match wins. For example, dynamic role
        // mapping set to true gives GENERIC_UM even when realms exist, and an LDAP provider with
        // session caching on gives CACHE_REALM_UM even when read-only is also set.
        try {
            /* Short Circuit: if Dynamic Role Mapping is
               True then use GenericUserManager */
            if (getBoolJAZNProperty(jc,
                                    Env.ROLE_MAPPING_DYNAMIC,
                                    Env.ROLE_MAPPING_DYNAMIC_DEFAULT)) {
                return GENERIC_UM;
            }

            /* Short Circuit: if no Realms are populated then
               use DelegateUserManager                      */
            if ((jc.getRealmManager() == null) ||
                (jc.getRealmManager().getRealms().size() == 0)) {
                return DELEGATE_UM;
            }

            // The provider type match ignores letter case. A null provider type throws here, and
            // the Throwable clause turns that into GENERIC_UM.
            if (jc.getProviderType().equalsIgnoreCase("LDAP")) {
                if (getBoolJAZNProperty(jc, Env.LDAP_CACHE_SESSION_ENABLE,
                                        Env.LDAP_CACHE_ENABLE_DEFAULT)){
                    return CACHE_REALM_UM;
                }
            }

            /* Get Provider Property: Read Only boolean flag. */
            if (getBoolJAZNProperty(jc, Env.USERMGR_READONLY,
                                    Env.USERMGR_READONLY_DEFAULT)) {
                return REALM_UM;
            }

            /* Get Provider Properties: External Synchronization boolean flag,
               and Persistence mode property. */
            if (getBoolJAZNProperty(jc, Env.EXT_SYNC, Env.EXT_SYNC_DEFAULT) &&
                getJAZNProperty(jc, Env.PERSISTENCE, Env.PERSISTENCE_DEFAULT).
                    equals(Env.PERSISTENCE_NONE)) {
                return REALM_UM;
            }

            if (getBoolJAZNProperty(jc, Env.EXT_SYNC, Env.EXT_SYNC_DEFAULT) &&
                getJAZNProperty(jc, Env.PERSISTENCE, Env.PERSISTENCE_DEFAULT).
                    equals(Env.PERSISTENCE_VM_EXIT)) {
                return REALM_UM;
            }

	    /* Any other persistence mode with EXT_SYNC is unsupported. */
            if (getBoolJAZNProperty(jc, Env.EXT_SYNC, Env.EXT_SYNC_DEFAULT) &&
                !getJAZNProperty(jc, Env.PERSISTENCE, Env.PERSISTENCE_DEFAULT).
                    equals(Env.PERSISTENCE_NONE)) {
	        // This is reached only when external synchronization is on and the persistence mode is
	        // neither PERSISTENCE_NONE nor PERSISTENCE_VM_EXIT, because both of those returned
	        // REALM_UM above.
	        throw new UnsupportedOperationException();
            }

            return ADMIN_REALM_UM;
        }
        catch (JAZNRuntimeException jre) {
            if (Dbg.LOG) {
                jre.printStackTrace();
            }
            // Configuration errors are rethrown after an optional stack trace, so construction
            // fails instead of falling back to a manager.
            throw jre;
        }
        catch (UnsupportedOperationException uoe) {
            // An unsupported configuration fails as well.
            throw uoe;
        }
        catch (Throwable t) {
            // This clause has to stay last: because it catches Throwable, it would otherwise catch
            // the two exceptions above and turn them into GENERIC_UM. Any other failure quietly
            // selects the generic manager.
            if (Dbg.LOG) {
                t.printStackTrace();
            }
            return GENERIC_UM;
        }
    }

    private GenericUserManager getUM(JAZNConfig jc)
    {
        GenericUserManager result = null;

        switch (getUMType(jc)) {
            case GENERIC_UM:
                result = new GenericUserManager(jc);
                break;
            case DELEGATE_UM:
                result = new DelegateUserManager(jc);
                break;
            case REALM_UM:
                result = new RealmUserManager(jc);
                break;
            case CACHE_REALM_UM:
                result = new CachingRealmUserManager(jc);
                break;
            case ADMIN_REALM_UM:
                result = new AdminRealmUserManager(jc);
                break;
            default:
                // getUMType returns only the five values handled above, so this branch guards
                // against a new constant added without a case.
                throw new IllegalArgumentException();
        }

        return result;
    }

    public JAZNUserManager()
    {
        this(null);
    }

    public JAZNUserManager(JAZNConfig jc)
    {
        if (jc == null) {
            jc = JAZNConfig.getJAZNConfig();
        }

        // The delegate is chosen once, here. Nothing in this class switches the manager type later
        // for this instance.
        _delegate = getUM(jc);
    }

    public String toString()
    {
        return getDelegate().toString();
    }

    /**
     * Wraps a group in the adaptor that matches the kind of manager passed in, or in a plain
     * GenericGroup for any other manager.
     */
    static class JAZNFilterGroup extends FilterGroup
    {
        JAZNFilterGroup(GenericGroup group)
        {
            super(group);
        }

        JAZNFilterGroup(GenericUserManager um, String name)
        {
            // The tests run AdminRealm, then CachingRealm, then Realm, and the first match wins,
            // so a manager that is an instance of more than one of these gets the earliest
            // adaptor.
            if (um instanceof AdminRealmUserManager) {
                _delegate = new AdminRealmGroupAdaptor(um, name);
            }
            else if (um instanceof CachingRealmUserManager) {
                _delegate = new CachingRealmGroupAdaptor(um, name);
            }
            else if (um instanceof RealmUserManager) {
                _delegate = new RealmGroupAdaptor(um, name);
            }
            else {
                _delegate = new GenericGroup(um, name);
            }
        }

        JAZNFilterGroup(GenericUserManager um, RealmRole group)
        {
            if (um instanceof AdminRealmUserManager) {
                _delegate = new AdminRealmGroupAdaptor(um, group);
            }
            else if (um instanceof CachingRealmUserManager) {
                _delegate = new CachingRealmGroupAdaptor(um, group);
            }
            else if (um instanceof RealmUserManager) {
                _delegate = new RealmGroupAdaptor(um, group);
            }
            else {
                // The generic group keeps only the role's name, not the RealmRole object.
                _delegate = new GenericGroup(um, group.getName());
            }
        }
    }

    /**
     * Does the same for users as JAZNFilterGroup does for groups, testing the managers in the same
     * order; JAZNUserAdaptor is built on these constructors.
     */
    static class JAZNFilterUser extends FilterUser
    {
        JAZNFilterUser(GenericUser user)
        {
            super(user);
        }

        JAZNFilterUser(GenericUserManager um, String name)
        {
            if (um instanceof AdminRealmUserManager) {
                _delegate = new AdminRealmUserAdaptor(um, name);
            }
            else if (um instanceof CachingRealmUserManager) {
                _delegate = new CachingRealmUserAdaptor(um, name);
            }
            else if (um instanceof RealmUserManager) {
                _delegate = new RealmUserAdaptor(um, name);
            }
            else {
                _delegate = new GenericUser(um, name);
            }
        }

        JAZNFilterUser(GenericUserManager um, RealmUser user)
        {
            if (um instanceof AdminRealmUserManager) {
                _delegate = new AdminRealmUserAdaptor(um, user);
            }
            else if (um instanceof CachingRealmUserManager) {
                _delegate = new CachingRealmUserAdaptor(um, user);
            }
            else if (um instanceof RealmUserManager) {
                _delegate = new RealmUserAdaptor(um, user);
            }
            else {
                _delegate = new GenericUser(um, user.getName());
            }
        }
    }
}
