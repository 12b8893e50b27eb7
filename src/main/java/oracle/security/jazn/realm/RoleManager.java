/*
 * Declares lookup by name, counting and listing of a realm's roles, each of which may fail with
 * JAZNException.
 */
package oracle.security.jazn.realm;

import java.util.Set;

import oracle.security.jazn.JAZNException;

/**
 * The roles of a realm.
 */
public interface RoleManager
{
    public RealmRole getRole(String name) throws JAZNException;

    public int getRoleCount() throws JAZNException;

    public Set getRoles() throws JAZNException;
}
