package oracle.security.jazn.oc4j;

import com.evermind.security.Group;

import oracle.security.jazn.util.Env;

/**
 * A user whose login was checked elsewhere (SSO, Kerberos): that check
 * marks this thread authenticated, and the mark lets one authenticate()
 * through. It belongs to the public group only.
 */
class GenericUser extends AbstractUser
{
    protected GenericUserManager _userMgr;

    GenericUser(GenericUserManager mgr, String name)
    {
        super(name);
        _userMgr = mgr;
    }

    /**
     * True once per mark; the mark is cleared on use.
     */
    public boolean authenticate(String password)
    {
        if (Env.AUTH_STATUS_AUTHENTICATED.equals(
                JAZNUserManager.getThrAttr(Env.AUTH_STATUS))) {
            JAZNUserManager.putThrAttr(Env.AUTH_STATUS, null);
            return true;
        }
        return false;
    }

    public boolean isMemberOf(Group group)
    {
        return _userMgr.getPublicGroupName().equals(group.getName());
    }
}
