/*
 * Keeps one shared instance, though writeln is static and prints each line straight to standard
 * output.
 */
package oracle.security.jazn.util;

/**
 * Writes debug lines to standard output.
 */
public class DbgWriter
{
    private static DbgWriter s_writer = new DbgWriter();

    public static DbgWriter getDbgWriter()
    {
        return s_writer;
    }

    public static void writeln(String s)
    {
        System.out.println(s);
    }
}
