/*
 * Stand-in for the application server's User interface (outside code): a user that the
 * server's security layer asks for its name, to check a password and for group membership.
 */
package com.evermind.security;

public interface User
{
    public String getName();

    public boolean authenticate(String password);

    public boolean isMemberOf(Group group);
}
