/*
 * Stand-in for the directory SDK's Guid (outside code): the globally unique id of an entry.
 */
package oracle.ldap.util;

public class Guid
{
    private String _guid;

    public Guid(String guid)
    {
        _guid = guid;
    }

    public String toString()
    {
        return _guid;
    }
}
