package oracle.security.jazn.oc4j;

import com.evermind.security.Group;

import java.util.HashSet;
import java.util.Iterator;

import oracle.security.jazn.realm.Realm;
import oracle.security.jazn.realm.RealmRole;
import oracle.security.jazn.realm.RealmUser;
import oracle.security.jazn.util.Dbg;

/**
 * A User backed by a RealmUser of a RealmUserManager.
 */
class RealmUserAdaptor extends GenericUser
{
    protected RealmUser _realmUser;

    RealmUserAdaptor(GenericUserManager mgr, String name)
    {
        super(mgr, name);
        _realmUser = ((RealmUserManager) mgr).getRealmUser(name);
    }

    RealmUserAdaptor(GenericUserManager mgr, RealmUser user)
    {
        super(mgr, user.getName());
        _realmUser = user;
    }

    /**
     * A login checked elsewhere counts first, else the realm user's password.
     */
    public boolean authenticate(String password)
    {
        return super.authenticate(password) ||
            (_realmUser != null && _realmUser.authenticate(password));
    }

    /**
     * The public group, or a realm role that lists this user; with the RBAC
     * hierarchy on, also a role that lists such a role, at any depth.
     */
    public boolean isMemberOf(Group group)
    {
        if (super.isMemberOf(group))
            return true;

        try {
            Realm realm = new RealmPrincipalInfo((RealmUserManager) _userMgr,
                                                 group.getName()).realm;
            if (realm == null)
                return false;
            return isMemberOf(realm, realm.getRoleManager().getRole(group.getName()),
                              new HashSet());
        } catch (Throwable e) {
            if (Dbg.LOG) e.printStackTrace();
        }
        return false;
    }

    private boolean isMemberOf(Realm realm, RealmRole role, HashSet seen)
        throws Exception
    {
        if (role == null || !seen.add(role.getName()))
            return false;
        if (role.getMembers().contains(_name))
            return true;
        if (!((RealmUserManager) _userMgr).isRBACHierarchyEnabled())
            return false;

        Iterator i = role.getMembers().iterator();
        while (i.hasNext()) {
            if (isMemberOf(realm, realm.getRoleManager().getRole((String) i.next()), seen))
                return true;
        }
        return false;
    }
}
