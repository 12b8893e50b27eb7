package oracle.security.jazn.spi.xml;

import java.io.IOException;
import java.io.Writer;

/**
 * An object of the XML provider that writes itself as XML.
 */
public interface XMLJAZNObject
{
    public void writeXML(Writer w) throws IOException;

    public void writeXML(int brace, Writer w) throws IOException;
}
