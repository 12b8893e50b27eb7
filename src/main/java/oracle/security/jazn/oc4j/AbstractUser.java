package oracle.security.jazn.oc4j;

import com.evermind.security.User;

/**
 * The name part of a User; subclasses decide authentication and membership.
 */
abstract class AbstractUser implements User
{
    protected String _name;

    protected AbstractUser(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }
}
