/*
 * A HashMap that also carries a maximum-entries value, stored and returned by its accessor pair;
 * all storing and lookup is inherited from HashMap unchanged.
 */
package oracle.security.jazn.spi.ldap.util;

import java.util.HashMap;

import oracle.security.jazn.util.Env;

/**
 * General purpose cache.
 */
public class LRUCache extends HashMap {

    private static final int MAX_ENTRIES = 100;

    private int _maxEntries;
    
    // Constructor passes on to HashMap
    public LRUCache(int initialCapacity, float loadFactor) {
        super(initialCapacity, loadFactor);
        _maxEntries = MAX_ENTRIES; // set default 
    }

    public LRUCache() {
        // Capacity and load factor come from Env default strings parsed here, so a non-numeric
        // value makes construction throw NumberFormatException.
        super(Integer.parseInt(Env.LDAP_CACHE_INITIAL_CAPACITY_DEF),
              Float.parseFloat(Env.LDAP_CACHE_LOAD_FACTOR_DEF));
    }

    public void setMaxEntries(int maxEntries) {
        _maxEntries = maxEntries;
    }

    public int getMaxEntries() {
        return(_maxEntries);
    }

}
