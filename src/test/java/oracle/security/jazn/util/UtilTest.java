/*
 * Tests the package's SecureRandom for values within range and differing outputs, StackFrame's
 * parsing of stack trace lines, and SecureRandom construction when a provider named oracle.*
 * supplies SHA1PRNG. Because SecureRandom picks its path when the class loads, the last test loads
 * it afresh through a new class loader after installing that provider. It removes the provider
 * again afterwards.
 */
package oracle.security.jazn.util;

import static org.junit.Assert.*;

import java.net.URL;
import java.net.URLClassLoader;
import java.security.Provider;
import java.security.SecureRandomSpi;
import java.security.Security;
import java.util.Arrays;
import java.util.Random;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void secureRandomGivesValuesInRangeThatDiffer()
    {
        SecureRandom r = new SecureRandom();
        for (int i = 0; i < 100; i++) {
            int v = r.nextInt(10);
            // nextInt(10) must lie in 0 to 9, the same contract as java.util.Random.
            assertTrue(v >= 0 && v < 10);
        }
        byte[] a = new byte[40], b = new byte[40];
        r.nextBytes(a);
        r.nextBytes(b);
        // Two 40-byte draws coming out equal is practically impossible for a working generator.
        assertFalse(Arrays.equals(a, b));
    }

    @Test
    public void stackFrameParsesNormalAndNativeFrames()
    {
        // Everything before the last two dots is the package, then come the class and the method;
        // the text in parentheses splits at the colon into file name and line number.
        StackFrame f = StackFrame.parseStackFrame("\tat a.b.C.m(C.java:12)");
        assertEquals("a.b", f.getPkgName());
        assertEquals("C", f.getClassName());
        assertEquals("m", f.getMethodName());
        assertEquals("C.java", f.getFileName());
        assertEquals("12", f.getLineNumber());

        // With no colon in the parentheses, the whole text becomes the file name.
        f = StackFrame.parseStackFrame("\tat a.b.C.m(Native Method)");
        assertEquals("a.b", f.getPkgName());
        assertEquals("C", f.getClassName());
        assertEquals("m", f.getMethodName());
        assertEquals("Native Method", f.getFileName());

        f = StackFrame.parseStackFrame("\tat a.b.C.m(Unknown Source)");
        assertEquals("a.b", f.getPkgName());
        assertEquals("C", f.getClassName());
        assertEquals("m", f.getMethodName());
        assertEquals("Unknown Source", f.getFileName());
    }

    /** A SHA1PRNG from a provider named "oracle.*", which makes SecureRandom pick the JCE path at load. */
    public static class OracleSha1 extends SecureRandomSpi
    {
        /**
         * Every engine method hands its work on to SUN's SHA1PRNG.
         */
        private final java.security.SecureRandom sun;

        public OracleSha1() throws Exception
        {
            sun = java.security.SecureRandom.getInstance("SHA1PRNG", "SUN");
        }

        protected void engineSetSeed(byte[] seed) { sun.setSeed(seed); }
        protected void engineNextBytes(byte[] bytes) { sun.nextBytes(bytes); }
        protected byte[] engineGenerateSeed(int n) { return sun.generateSeed(n); }
    }

    @Test
    public void secureRandomConstructsOnTheJcePathChosenAtLoad() throws Exception
    {
        // An anonymous subclass is needed because Provider's constructors are protected.
        Provider p = new Provider("oracle.test", "1", "SHA1PRNG") { };
        p.put("SecureRandom.SHA1PRNG", OracleSha1.class.getName());
        // Position 1 puts this provider first when SHA1PRNG is looked up.
        Security.insertProviderAt(p, 1);
        try {
            URL classes = SecureRandom.class.getProtectionDomain().getCodeSource().getLocation();
            // A null parent keeps the application loader out, so this loader reads the class anew
            // and its static setup runs now with the provider installed; the SecureRandom class
            // already loaded keeps its earlier choice.
            ClassLoader fresh = new URLClassLoader(new URL[] { classes }, null);
            // The class from the fresh loader is not the test's SecureRandom type, so it is used
            // through java.util.Random, which both loaders share.
            Random r = (Random)fresh.loadClass(SecureRandom.class.getName()).getConstructor().newInstance();
            int v = r.nextInt(10);
            assertTrue(v >= 0 && v < 10);
        } finally {
            // Removing the provider in finally keeps it out of later tests even when an assertion
            // fails.
            Security.removeProvider("oracle.test");
        }
    }
}
