/*
 * Gives the XML provider the location of its data, as a URL or as a File, plus a reader and writer
 * over it, and an out-of-sync flag that callers set and query.
 */
package oracle.security.jazn.spi.xml;

import java.io.File;
import java.io.Reader;
import java.io.Writer;
import java.net.URL;

import oracle.security.jazn.JAZNException;

/**
 * Where the XML provider reads and writes its data.
 */
public interface XMLStore
{
    public URL getJAZNDataURL();

    public File getJAZNDataFile();

    public void setOutOfSyncBit(boolean outOfSync);

    public boolean isOutOfSync();

    public Reader getJAZNReader() throws JAZNException;

    public Writer getJAZNWriter() throws JAZNException;
}
