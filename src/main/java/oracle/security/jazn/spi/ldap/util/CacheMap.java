package oracle.security.jazn.spi.ldap.util;

import java.security.AccessController;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import oracle.security.jazn.JAZNConfig;
import oracle.security.jazn.action.GetJAZNConfigPropertyAction;
import oracle.security.jazn.util.Dbg;
import oracle.security.jazn.util.Env;

/**
 * A generic, thread-safe, potentially time-to-live (TTL) honoring, cache map.
 * This class is intended to be used as a basis for caching LDAP query results
 * within JAZN. Its default behavior is akin to java.util.HashMap. 
 */
public class CacheMap {

    /**
     * Both purge values are in milliseconds. They apply only when neither the argument nor the
     * matching JAZN property gives a value.
     */
    private static final long PURGE_TIMEOUT_DEFAULT = 5000;
    private static final long PURGE_INITIAL_DELAY_DEFAULT = 5000;
    private static final int INITIAL_CAPACITY_DEFAULT = 10;
    private static final float LOAD_FACTOR_DEFAULT = 0.6f;


    private JAZNConfig _config;

    // Our HashMap based cache.
    private int _initialCapacity;
    private float _loadFactor;
    private HashMap _map;

    // Timer task parameters.
    private long _timeout;
    private long _initialDelay;
    private PurgeTask _purgeTask;

    /**
     * One daemon timer thread is shared by every CacheMap, so it never keeps the JVM alive. A slow
     * purge of one map delays the purges of all the others.
     */
    private static Timer _timer = new Timer(true);


    // Ctors.-------------------------------------------------------------------
    /**
     * Creates a CacheMap with following defaults:
     *
     * <ul>
     *   <li>
     *     initialCapacity of 10 entries
     *   </li>
     *   <li>
     *     loadFactor of 0.60
     *   </li>
     *   <li>
     *     purge timeout of 5 seconds
     *   </li>
     *   <li>
     *     initial delay of 5 seconds
     *   </li>
     * </ul>
     */
    public CacheMap(JAZNConfig config) {
        // Passing -1 for a numeric argument means: read the JAZN property, or use the class
        // default if it is absent.
        this(config, -1, -1);
    }

    /**
     * Creates a CacheMap based on the supplied initial delay and purge timeout.
     * Values are expressed in units of 10<sup>-3</sup> (milli-seconds). The
     * following additional defaults exist:
     *
     * <ul>
     *   <li>
     *     initialCapacity of 10 entries
     *   </li>
     *   <li>
     *     loadFactor of 0.60
     *   </li>
     * </ul>
     */
    public CacheMap(JAZNConfig config, long initialDelay, long purgeTimeout) {
        this(config, -1, -1, initialDelay, purgeTimeout);
    }

    /**
     * Constructs a CacheMap based on the supplied initialCapacity, loadFactor,
     * initial delay, and purge timeout.
     *
     * @param initialCapacity the initial number of buckets of this CacheMap
     * @param loadFactor the load factor of this CacheMap
     * @param initialDelay the value of the initial delay. A positive integer
     * @param purgeTimeout the value of the purge timeout. A positive integer
     * value expressed in units of 10<sup>-3</sup> (milli-seconds).
     */
    public CacheMap(JAZNConfig config, int initialCapacity, float loadFactor, 
            long initialDelay, long purgeTimeout) {
        // A property value that does not parse as a number makes construction fail with a
        // NumberFormatException.
        init(config, initialCapacity, loadFactor, initialDelay, purgeTimeout);
    }


    // Private Routine:  getJAZNConfig to fetch the JAZNConfig classes
    private JAZNConfig getJAZNConfig() {
        return _config;
    }


    /**
     * Get JAZN property form JAZNConfig.
     */
    protected final String getJAZNProperty(String key) {
        return getJAZNProperty(key, null);
    }


    /**
     * Get JAZN property form JAZNConfig.
     */
    protected final String getJAZNProperty(String key, String defaultValue) {
        return (String)AccessController.doPrivileged(
            new GetJAZNConfigPropertyAction(_config, key, defaultValue));
    }


    // Initializes internal housekeeping structures.
    private void init(JAZNConfig config) {
        init(config, -1, -1, -1, -1);
    }


    // Inits internal housekeeping structures.
    private synchronized void init(JAZNConfig config, 
            int initialCapacity, float loadFactor, long initialDelay, 
                long purgeTimeout) {
        // A null config falls back to the global JAZNConfig, which then also supplies the
        // properties read below.
        if (config == null) {
            _config = JAZNConfig.getJAZNConfig();
        } else {
            _config = config;
        }
        String prop = null;
        if (initialCapacity == -1) {
            prop = getJAZNProperty(Env.LDAP_CACHE_INITIAL_CAPACITY);
            if (prop == null) {
                _initialCapacity = INITIAL_CAPACITY_DEFAULT;
            } else {
                _initialCapacity = Integer.parseInt(prop);
            }
        } else {
            _initialCapacity = initialCapacity;
        }
        if (Dbg.PERF) {
            System.out.println("CacheMap: initialCapacity=" + _initialCapacity);
        }
        if (loadFactor == -1) {
            prop = getJAZNProperty(Env.LDAP_CACHE_LOAD_FACTOR);
            if (prop == null) {
                _loadFactor = LOAD_FACTOR_DEFAULT;
            } else {
                _loadFactor = Float.parseFloat(prop);
            }
        } else {
            _loadFactor = loadFactor;
        }
        if (Dbg.PERF) {
            System.out.println("CacheMap: loadfactor=" + _loadFactor);
        }
        if (initialDelay == -1) {
            prop = getJAZNProperty(Env.LDAP_CACHE_PURGE_INITIAL_DELAY);
            if (prop == null) {
                _initialDelay = PURGE_INITIAL_DELAY_DEFAULT;
            } else {
                _initialDelay = Long.parseLong(prop);
            }
        } else {
            _initialDelay = initialDelay;
        }
        if (Dbg.PERF) {
            System.out.println("CacheMap: initialDelay=" + _initialDelay);
        }
        if (purgeTimeout == -1) {
            prop = getJAZNProperty(Env.LDAP_CACHE_PURGE_TIMEOUT);
            if (prop == null) {
                _timeout = PURGE_TIMEOUT_DEFAULT;
            } else {
                _timeout = Long.parseLong(prop);
            }
        } else {
            _timeout = purgeTimeout;
        }
        if (Dbg.PERF) {
            System.out.println("CacheMap: purge timeout=" + _timeout);
        }
        // On reinitialization the same map object is kept and emptied, because get, put and the
        // purge task all lock on it. A new capacity or load factor therefore takes effect only on
        // first construction.
        if (_map != null) {
            synchronized(_map) {
                _map.clear();
            }
        } else {
            _map = new HashMap(_initialCapacity, _loadFactor);        
        }
        // Cancel the previous task first, otherwise two tasks would keep purging the same map.
        if (_purgeTask != null) {
            _purgeTask.cancel();
        }
        // The task holds a strong reference to this map, so the shared timer keeps the map
        // reachable until the task is cancelled.
        _purgeTask = new PurgeTask(this);
        // Timer.schedule rejects a negative delay and a period of zero or less. Any negative value
        // other than the -1 sentinel, or a timeout of 0, makes this throw.
        _timer.schedule(_purgeTask, _initialDelay, _timeout);
    }
    
    
    /**
     * Returns a reference to the cached object mapped to the supplied key. If
     * no object is cached this method returns <code>null</code>.
     *
     * @param key the key of the object
     * @return the object stored or <code>null</code>
     */
    public Object get(Object key) {
        // A stored null object and an absent key both come back as null.
        CacheObject cacheObj;
        synchronized(_map) {
            cacheObj = (CacheObject)_map.get(key);
        }
	if (cacheObj != null) {
            System.out.println("cacheObj=" + cacheObj);
            return cacheObj.getObject();
        }
	return null;
    }

    /**
     * Associates the specific object with the supplied key. If an entry exists
     * for the supplied key, its corresponding object is replaced with the
     * supplied object. As specified in the <i>java.util.Map interface</i> (as
     * indirectly specified in <i>HashMap</i>), <code>null</code> keys are
     * permitted as well as multiple <code>null</code> objects. Note, cache
     * objects will expire after the specified purge timeout.
     *
     * @param key the key to which the object is mapped
     * @param obj the object to be put into the cache
     * @see #get
     */
    public void put(Object key, Object obj) {
        // The entry's lifetime comes from CacheObject's default TTL, not from this map's purge
        // timeout, which only sets how often expired entries are swept. With a 5000 ms TTL and a
        // 5000 ms period, an entry can stay up to about 10 seconds.
        CacheObject cacheObj = new CacheObject(obj);
        synchronized(_map) {
            _map.put(key, cacheObj);
        }
    }
    
    
    /**
     * Reinitializes this CacheMap. Cancel the old timer task and kick off a
     * new timer task.
     */
    public void clear() {
        // All settings are read again from config properties or defaults, and values passed to the
        // constructor are not kept. A map built with a 1000 ms delay reverts to the configured or
        // the 5000 ms delay.
        init(_config);
    }
    
    
    /**
     * Dumps a brief synopsis of the cache to stdout.
     */
    public void dump() {
        System.out.println("Cache has " + _map.size() + " entries.");

        // Yea, serially iterating is __not__ the most efficient approach, but
        // since this method is strictly used for debugging and very rarely, it
        // is an acceptable approach.

        Iterator iterator;
        Set set = _map.entrySet();
        int index = 0;
        Map.Entry entry;
        synchronized(_map) {
            for (iterator = set.iterator(); iterator.hasNext(); index++) {
                System.out.print("#" + index);
                entry = (Map.Entry)iterator.next();
                System.out.println("\tkey=" + entry.getKey());
                System.out.println("\tvalue=" + entry.getValue());
                System.out.println();
            }
        }
    }


    // This purge task does all the work related to purging the cache.
    private static class PurgeTask extends TimerTask {

        private final CacheMap cacheMap;


        public PurgeTask(CacheMap cacheMap) {
            this.cacheMap = cacheMap;
        }


        /**
         * Runs on the shared timer thread every _timeout milliseconds, after the initial delay.
         */
        public void run() {
            if (Dbg.PERF) {
                System.out.println("Purging cache...");
            }
            if (Dbg.PERF) {
                cacheMap.dump();
            }
            // We're thread safe no matter what.
            CacheObject cacheObj;
            // Holding the map lock blocks get and put for the whole sweep. Removal goes through
            // the iterator so entries can be dropped without a ConcurrentModificationException.
            synchronized(cacheMap._map) {
                Object key;
                Iterator i = cacheMap._map.keySet().iterator();
                while (i.hasNext()) {
                    key = i.next();
                    cacheObj = (CacheObject)cacheMap._map.get(key);
                    if (cacheObj.expired()) {
                        if (Dbg.PERF) {
                            System.out.println("Entry with key=\"" + key + 
                                "\" has expired. Removing...");
                        }
                        i.remove();
                    }
                }
            }
            if (Dbg.PERF) {
                cacheMap.dump();
            }
        }
    }
}
