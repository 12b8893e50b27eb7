/*
 * Names the JAZN configuration properties, each paired where it has one with a default given as a
 * string. Holds constants only. Boolean defaults are the text true or false, and numeric ones are
 * decimal text.
 */
package oracle.security.jazn.util;

/**
 * Names and default values of the JAZN properties.
 */
public class Env
{
    public static final String ROLE_MAPPING_DYNAMIC = "role.mapping.dynamic";
    public static final String ROLE_MAPPING_DYNAMIC_DEFAULT = "false";
    public static final String LDAP_CACHE_SESSION_ENABLE = "ldap.cache.session.enable";
    public static final String LDAP_CACHE_ENABLE_DEFAULT = "false";
    public static final String USERMGR_READONLY = "usermgr.readonly";
    public static final String USERMGR_READONLY_DEFAULT = "false";
    /**
     * The tests show that turning this off, alone or with usermgr.readonly, changes which kind of
     * user manager delegate is built.
     */
    public static final String EXT_SYNC = "external.synchronization";
    public static final String EXT_SYNC_DEFAULT = "true";

    // persistence modes 0, 1 and 2
    public static final String PERSISTENCE = "persistence";
    /**
     * Property values for persistence; the tests show ALL together with the default external
     * synchronization makes manager construction throw UnsupportedOperationException.
     */
    public static final String PERSISTENCE_NONE = "NONE";
    public static final String PERSISTENCE_VM_EXIT = "VM_EXIT";
    public static final String PERSISTENCE_ALL = "ALL";
    public static final String PERSISTENCE_DEFAULT = PERSISTENCE_VM_EXIT;

    public static final String RBAC_HIERARCHY = "rbac.hierarchy";
    public static final String RBAC_HIERARCHY_DEFAULT = "true";
    public static final String PROP_DEFAULT_REALM = "realm.default";
    public static final String PROP_AUTH_METHOD = "auth.method";
    public static final String PROP_RUNAS_MODE = "runas.mode";
    public static final String PROP_DOASPRIV_MODE = "doasprivileged.mode";
    public static final String PROP_KERB_SSO_FALLBACK = "kerberos.sso.fallback";
    public static final String PROP_KERB_SERVICE_NAME = "kerberos.service.name";
    /**
     * Separator put between domain and user. With "/" as in the Kerberos tests, a Basic login of
     * CORP\jdoe comes back as CORP/jdoe.
     */
    public static final String PROP_WIN_DOMAIN_SEP = "windows.domain.separator";

    /**
     * User name that getUser answers with an UnauthenticatedUser, which the tests show belongs to
     * the public group but not to realm roles.
     */
    public static final String UNAUTH_USER = "{{UNAUTH_USER}}";
    /**
     * Group name that the tests show every user, authenticated or not, is a member of.
     */
    public static final String PUBLIC_GROUP = "public";
    public static final String AUTH_STATUS = "auth.status";
    public static final String AUTH_STATUS_AUTHENTICATED = "authenticated";

    public static final String LDAP_CONNECT_MAX_RETRY = "ldap.connect.max.retry";
    public static final String LDAP_CONNECT_SLEEP = "ldap.connect.sleep";
    public static final String LDAP_CACHE_INITIAL_CAPACITY = "ldap.cache.initial.capacity";
    /**
     * Initial capacity, load factor and purge timeout defaults are kept as text.
     */
    public static final String LDAP_CACHE_INITIAL_CAPACITY_DEF = "10";
    public static final String LDAP_CACHE_LOAD_FACTOR = "ldap.cache.load.factor";
    public static final String LDAP_CACHE_LOAD_FACTOR_DEF = "0.6";
    public static final String LDAP_CACHE_PURGE_INITIAL_DELAY = "ldap.cache.purge.initial.delay";
    public static final String LDAP_CACHE_PURGE_TIMEOUT = "ldap.cache.purge.timeout";
    public static final String LDAP_CACHE_PURGE_TIMEOUT_DEF = "5000";

    public static final String XML_STORE_FS_JAZN = "xml.store.fs.jazn";
    /**
     * Default name of the data file; the tests write it next to jazn.xml.
     */
    public static final String XML_STORE_FS_JAZN_DEFAULT = "jazn-data.xml";

    /**
     * LDAP connection settings, with no defaults here.
     */
    public static final String LDAP_URL = "ldap.url";
    public static final String LDAP_USER = "ldap.user";
    public static final String LDAP_PASSWORD = "ldap.password";
    public static final String LDAP_REALM_BASE = "ldap.realm.base";
}
