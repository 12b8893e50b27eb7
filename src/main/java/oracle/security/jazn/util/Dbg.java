package oracle.security.jazn.util;

/**
 * Debug switches, read once from the system properties jazn.debug.log and jazn.debug.perf.
 */
public class Dbg
{
    public static final boolean LOG = Boolean.getBoolean("jazn.debug.log");
    public static final boolean PERF = Boolean.getBoolean("jazn.debug.perf");
}
