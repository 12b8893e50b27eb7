/*
 * Stand-in for the application server's HttpAuthenticator interface (outside code): reads the
 * credentials of an HTTP request and answers a request that is not let in.
 */
package com.evermind.server.http;

import java.io.IOException;
import java.net.PasswordAuthentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface HttpAuthenticator
{
    public String getAuthType();

    public PasswordAuthentication getAuthentication(HttpServletRequest request);

    public void reject(HttpServletRequest request, HttpServletResponse response)
        throws IOException;
}
