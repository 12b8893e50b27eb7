package oracle.security.jazn.spi;

import oracle.security.jazn.JAZNException;

/**
 * A provider of JAZN data. As is, it serves a live store such as a directory: there is
 * nothing to load or to write, and only the dirty and out-of-sync bits are kept.
 */
public class JAZNProvider
{
    private boolean _dirty;
    private boolean _outOfSync;

    public void setDirtyBit()
    {
        setDirtyBit(true);
    }

    public void setDirtyBit(boolean dirty)
    {
        _dirty = dirty;
    }

    public boolean isDirty()
    {
        return _dirty;
    }

    public void setOutOfSyncBit(boolean outOfSync)
    {
        _outOfSync = outOfSync;
    }

    public boolean isOutOfSync()
    {
        return _outOfSync;
    }

    public void refresh()
    {
        setOutOfSyncBit(false);
    }

    public void persist() throws JAZNException
    {
        setDirtyBit(false);
    }
}
