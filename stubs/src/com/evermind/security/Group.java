/*
 * Stand-in for the application server's Group interface (outside code): a named group.
 */
package com.evermind.security;

public interface Group
{
    public String getName();
}
