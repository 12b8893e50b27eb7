/*
 * Declares lookup by name, counting and listing of a realm's users, each of which may fail with
 * JAZNException.
 */
package oracle.security.jazn.realm;

import java.util.Set;

import oracle.security.jazn.JAZNException;

/**
 * The users of a realm.
 */
public interface UserManager
{
    public RealmUser getUser(String name) throws JAZNException;

    public int getUserCount() throws JAZNException;

    public Set getUsers() throws JAZNException;
}
