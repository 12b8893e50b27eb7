package oracle.security.jazn.spi.ldap.util;

import java.security.AccessController;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.util.Env;

/**
 * A business object wrapper object. These wrapper objects are akin to the
 * java.lang.ref classes. They are designed to keep state about themselves
 * so CacheMap can operate on them.
 *
 * @see CacheMap
 */
public class CacheObject implements Cacheable {
    
    /**
     * Read once, when the class loads, from the global JAZNConfig rather than from any CacheMap's
     * config. A non-numeric value fails class initialization.
     */
    private static long _defaultTTL = Long.parseLong(
        getJAZNProperty(Env.LDAP_CACHE_PURGE_TIMEOUT, 
            Env.LDAP_CACHE_PURGE_TIMEOUT_DEF));

    private long _ttl;
    private Object _obj;
    private long _createTime;

    public CacheObject(Object obj) {
        this(obj, _defaultTTL);
    }

    public CacheObject(Object obj, long ttl) {
        _obj = obj;
        _ttl = ttl;
        _createTime = System.currentTimeMillis();
    }

    public Object getObject() {
        return _obj;
    }

    /**
     * An entry expires once its age reaches the TTL. Created at t with a TTL of 5000, it is live
     * until t+4999 and expired from t+5000. A TTL of 0 or less expires at once.
     */
    public boolean expired() {
        return ((System.currentTimeMillis() - _createTime) < _ttl) ? false 
            : true;
    }

    public String toString() {
        if (_obj != null) {
            return _obj.toString();
        }
        return "<null reference>";
    }

    /**
     * Get JAZN property form JAZNConfig.
     */
    static final String getJAZNProperty(String key, String defaultValue) {
        return (String)AccessController.doPrivileged(
            new GetJAZNConfigPropertyAction(JAZNConfig.getJAZNConfig(), 
                key, defaultValue));
    }
}
