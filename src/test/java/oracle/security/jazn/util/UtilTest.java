package oracle.security.jazn.util;

import static org.junit.Assert.*;

import java.util.Arrays;

import org.junit.Test;

public class UtilTest
{
    @Test
    public void secureRandomGivesValuesInRangeThatDiffer()
    {
        SecureRandom r = new SecureRandom();
        for (int i = 0; i < 100; i++) {
            int v = r.nextInt(10);
            assertTrue(v >= 0 && v < 10);
        }
        byte[] a = new byte[40], b = new byte[40];
        r.nextBytes(a);
        r.nextBytes(b);
        assertFalse(Arrays.equals(a, b));
    }

    @Test
    public void stackFrameParsesNormalAndNativeFrames()
    {
        StackFrame f = StackFrame.parseStackFrame("\tat a.b.C.m(C.java:12)");
        assertEquals("a.b", f.getPkgName());
        assertEquals("C", f.getClassName());
        assertEquals("m", f.getMethodName());
        assertEquals("C.java", f.getFileName());
        assertEquals("12", f.getLineNumber());

        f = StackFrame.parseStackFrame("\tat a.b.C.m(Native Method)");
        assertEquals("a.b", f.getPkgName());
        assertEquals("C", f.getClassName());
        assertEquals("m", f.getMethodName());
        assertEquals("Native Method", f.getFileName());
    }
}
