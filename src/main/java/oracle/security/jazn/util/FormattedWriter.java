package oracle.security.jazn.util;

import java.io.IOException;
import java.io.Writer;

/**
 * Writes lines indented by a brace depth, one tab a level.
 */
public class FormattedWriter
{
    private Writer _w;
    private int _brace;

    public FormattedWriter(Writer w, int brace)
    {
        _w = w;
        _brace = brace;
    }

    public void writeln(String s) throws IOException
    {
        for (int i = 0; i < _brace; i++)
            _w.write('\t');
        _w.write(s);
        _w.write('\n');
    }
}
