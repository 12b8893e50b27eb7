/*
 * Checks that CacheMap drops an entry after its time to live and that LRUCache works with its
 * no-argument defaults. The first test writes a config with a 200 ms purge timeout and points the
 * oracle.security.jazn.config system property at it before any cache object is made. The finally
 * block clears that property, so later tests in the same JVM do not pick it up.
 */
package oracle.security.jazn.spi.ldap.util;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileWriter;

import oracle.security.jazn.JAZNConfig;

import org.junit.Test;

public class CacheTest
{
    @Test
    public void cacheMapHoldsAnEntryUntilItExpiresAndIsPurged() throws Exception
    {
        // CacheObject reads its time to live from the global config when it loads.
        File xml = File.createTempFile("jazn", ".xml");
        FileWriter w = new FileWriter(xml);
        w.write("<jazn><property name=\"ldap.cache.purge.timeout\" value=\"200\"/></jazn>");
        w.close();
        System.setProperty("oracle.security.jazn.config", xml.getPath());
        try {
            CacheMap map = new CacheMap(JAZNConfig.getJAZNConfig(), 50, 50);
            map.put("k", "v");
            assertEquals("v", map.get("k"));
            // 600 ms is three times the 200 ms timeout, which leaves time for the entry to expire
            // and for a purge to run.
            Thread.sleep(600);
            assertNull(map.get("k"));
        } finally {
            System.clearProperty("oracle.security.jazn.config");
        }
    }

    @Test
    public void lruCacheTakesTheDefaultSettings()
    {
        LRUCache c = new LRUCache();
        c.put("k", "v");
        assertEquals("v", c.get("k"));
    }
}
