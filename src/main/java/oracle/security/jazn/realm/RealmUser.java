package oracle.security.jazn.realm;

/**
 * A user of a realm and its credentials.
 */
public class RealmUser
{
    protected String _name;
    protected String _credentials;

    public RealmUser(String name, String credentials)
    {
        _name = name;
        _credentials = credentials;
    }

    public String getName()
    {
        return _name;
    }

    public String getCredentials()
    {
        return _credentials;
    }

    /**
     * Credentials are stored and compared as written.
     */
    public boolean authenticate(String password)
    {
        return _credentials != null && _credentials.equals(password);
    }

    public String toString()
    {
        return "[RealmUser: " + _name + "]";
    }
}
