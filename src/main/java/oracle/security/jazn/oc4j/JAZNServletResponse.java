/*
 * Wraps a servlet response so that a 401 error sent through either sendError overload becomes a
 * 499 error with a fixed message. Every other status passes to the wrapped response unchanged. The
 * request is kept only to check whether a remote user is already set.
 */
package oracle.security.jazn.oc4j;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

public class JAZNServletResponse extends HttpServletResponseWrapper
{
    private HttpServletRequest _request;
    
    JAZNServletResponse(HttpServletRequest request, HttpServletResponse response)
    {
        super(response);
        _request = request;
    }

    public void sendError(int sc) throws IOException
    {
        if (sc == HttpServletResponse.SC_UNAUTHORIZED)
            setSSOHeaders(sc);
        else
            super.sendError(sc);
    }
    
    public void sendError(int sc, String msg) throws IOException
    {
        if (sc == HttpServletResponse.SC_UNAUTHORIZED)
            setSSOHeaders(sc);
        else
            super.sendError(sc, msg);
    }
    
    private final void setSSOHeaders(int sc) throws IOException
    {
        /* workaround for Paranoid Mode */
        if (_request.getRemoteUser() != null)
        {
            // This header is set only when the request already has a user, and it must come before
            // sendError, because sendError commits the response.
            super.setHeader("Osso-Paranoid", "true");
        }
        
        super.sendError(499, "Oracle SSO");
    }
}
