/*
 * The host example: plays the application server's part, and no more. It creates the user
 * manager from the global jazn.xml (-Doracle.security.jazn.config) and serves HTTP through one
 * filter that logs each request in with the web application's authenticator.
 *
 * Arguments: port [auth method [role]]. Without a method, the auth.method property decides.
 */
import com.evermind.security.User;
import com.evermind.server.http.HttpAuthenticator;

import java.io.IOException;
import java.net.PasswordAuthentication;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import oracle.security.jazn.JAZNWebAppConfig;
import oracle.security.jazn.oc4j.JAZNUserManager;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * main does all the hosting; the anonymous filter is the only code that handles requests.
 */
public class HostExample
{
    public static void main(String[] args) throws Exception
    {
        // One manager serves every request; the filter captures it, the method and the role, which
        // is why they are final.
        final JAZNUserManager um = new JAZNUserManager();
        final String method = (args.length > 1) ? args[1] : null;
        final String role = (args.length > 2) ? args[2] : null;

        ServletContextHandler ctx = new ServletContextHandler(ServletContextHandler.SESSIONS);
        ctx.addFilter(new FilterHolder(new Filter() {
            public void init(FilterConfig cfg) {
            }

            public void doFilter(ServletRequest sreq, ServletResponse sresp, FilterChain chain)
                throws IOException
            {
                HttpServletRequest req = (HttpServletRequest) sreq;
                HttpServletResponse resp = (HttpServletResponse) sresp;
                // A new web-app config and authenticator are built for each request; a null method
                // is passed through unchanged for the manager to resolve.
                HttpAuthenticator auth = um.getHttpAuthenticator(new JAZNWebAppConfig(method));
                PasswordAuthentication pa = auth.getAuthentication(req);
                // getUser is called only when the authenticator returned credentials, so pa is
                // non-null whenever the next test reaches getPassword.
                User user = (pa == null) ? null : um.getUser(req, pa.getUserName());
                // Three checks fail the login: unknown user, wrong password, or a role was given
                // and the user is not in that group.
                if (user == null || !user.authenticate(new String(pa.getPassword())) ||
                    (role != null && !user.isMemberOf(um.getGroup(role)))) {
                    // The authenticator writes its own challenge; the return skips both the chain
                    // and the success output.
                    auth.reject(req, resp);
                    return;
                }
                // On success the response body is the user's name alone; chain.doFilter is never
                // called, so no other handler runs.
                resp.getWriter().println(user.getName());
            }

            public void destroy() {
            }
        }), "/*", EnumSet.of(DispatcherType.REQUEST));

        // args[0] is parsed only here, after the filter is set up, so a missing or non-numeric
        // port fails at this point.
        Server server = new Server(Integer.parseInt(args[0]));
        server.setHandler(ctx);
        server.start();
        System.out.println("Listening on http://localhost:" + args[0] + "/");
        // join blocks main until the server stops.
        server.join();
    }
}
