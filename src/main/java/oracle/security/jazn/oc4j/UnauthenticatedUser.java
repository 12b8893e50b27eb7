package oracle.security.jazn.oc4j;

import com.evermind.security.Group;

import java.security.Permission;

/**
 * UnauthenticatedUser represents a ghost user for system grant to the
 * "Public" group on JAZN repository for those contexts that are
 * established from unauthenticated principals.
 */
class UnauthenticatedUser
    extends AbstractUser {

    protected 	GenericUserManager 	_userMgr;


/**
 * Preserves minimal context for Unauthenticated principal.
 * @param 	mgr		i.e. the parent JAZN UserManager
 * @param 	name		i.e. the Unauthenticated principal name
 * @exception 	IllegalArgumentException	parameter errors
 */
public UnauthenticatedUser(GenericUserManager mgr, String name)
{
    super (name);

    if (mgr==null)
	throw new IllegalArgumentException();

    _userMgr = mgr;

}
public GenericUserManager getUserManager() {
    return _userMgr;
}

/**
 * Since there's no credential for <UNAUTHENTICATED> user,
 * we view it as authenticated.
 * @param 	password
 * @exception 	none
 */
public boolean authenticate(String password) {
    return true;
}

/**
 * Since there's no credential for <UNAUTHENTICATED> user,
 * then it has no permission over application resources.
 * @param 	perm			permission to check
 * @exception 	none
 */
public boolean hasPermission(Permission perm)
{
    return false;
}

/**
 * Check to see if this <UNAUTHENTICATED> user is a member of
 * the specified group, namely a system grant to the "Public" group.
 * @param 	group		to check membership
 * @exception 	IllegalArgumentException	if group is null
 */
public boolean isMemberOf(Group group) {

    if (group==null)
	throw new IllegalArgumentException();

    // Compare against the "Public" group in the jazn application space.

    String groupName = getUserManager().getPublicGroupName();

    if (group.getName().equals(groupName))
	return true;
    else
	return false;
}

public String toString() {
    return "[UnauthenticatedUser: "+_name+"]";
}

}
