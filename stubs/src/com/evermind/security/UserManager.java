/*
 * Stand-in for the application server's UserManager interface (outside code): the lookups
 * that a user manager asks of its parent manager.
 */
package com.evermind.security;

public interface UserManager
{
    public User getUser(String name);

    public Group getGroup(String name);

    public User getAnonymousUser();
}
