/*
 * Serves one page through embedded Jetty that runs the single sign-on check on each request and
 * writes the result as HTML. service binds the request to SSOConfig, builds an AuthCheck and calls
 * CheckLogon at the level taken from the query. On a first access it hands off to TrySSO. It stops
 * if the response is already committed. Otherwise it prints the user ID and domain cookie values,
 * a sign-in form with the error, a denial notice or an unavailability line. main starts the server
 * and blocks until it stops.
 */
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetSocketAddress;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

import nets.websso.ssoclient.authcheck.AuthCheck;
import nets.websso.ssoclient.authcheck.AuthCheckLevel;
import nets.websso.ssoclient.authcheck.AuthStatus;
import nets.websso.ssoclient.authcheck.CookieInfo;
import nets.websso.ssoclient.authcheck.SSOConfig;

/**
 * Example site: one page that checks the visitor's single sign-on with AuthCheck, served by an
 * embedded Jetty at http://localhost:8080/ (?level=Basic|Medium|High, Medium by default).
 */
public class ExampleSite extends HttpServlet {
	@Override
	protected void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		try {
			// SSOConfig picks the site's settings by this request's host, and the value is kept
			// per thread (SSOConfigTest shows this), so it is set on this thread before AuthCheck
			// is built.
			SSOConfig.request.set(request);
			AuthCheck authCheck = new AuthCheck(request, response);
			String level = request.getParameter("level");
			// valueOf is case-sensitive and throws on any other name, such as ?level=high, and the
			// catch below turns that into a ServletException; a missing parameter means Medium.
			AuthStatus status = authCheck.CheckLogon(AuthCheckLevel.valueOf(level == null ? "Medium" : level));
			if (status == AuthStatus.SSOFirstAccess) {
				authCheck.TrySSO(); // the library writes the redirect or the script
				return;
			}
			if (response.isCommitted()) {
				return; // a timed-out visitor has been sent to the logoff page
			}
			response.setContentType("text/html; charset=UTF-8");
			PrintWriter out = response.getWriter();
			if (status == AuthStatus.SSOSuccess) {
				out.println("<p>UserID: " + authCheck.UserID() + "</p>");
				for (CookieInfo cookieInfo : SSOConfig.SSODomainCookieInfos()) {
					out.println("<p>" + cookieInfo.Name() + ": " + authCheck.GetSSODomainCookieValue(cookieInfo.Name()) + "</p>");
				}
			} else if (status == AuthStatus.SSOFail) {
				out.println("<p>Error " + authCheck.ErrorNumber() + ": " + authCheck.ErrorString() + "</p>");
				// The hidden field carries this page's own URL under the configured return-URL
				// field name, so the logon page is told where to send the visitor afterwards.
				out.println("<form method='post' action='" + SSOConfig.LogonPage() + "'>"
						+ "ID <input name='" + SSOConfig.IDTagName() + "'> "
						+ "Password <input type='password' name='" + SSOConfig.PwdTagName() + "'>"
						+ "<input type='hidden' name='" + SSOConfig.ReturnURLTagName() + "' value='" + authCheck.ThisURL() + "'>"
						+ "<input type='submit' value='Sign in'></form>");
			} else if (status == AuthStatus.SSOAccessDenied) {
				out.println("<p>Access denied: " + SSOConfig.DeniedPage() + "</p>");
			} else {
				out.println("<p>SSO is unavailable.</p>");
			}
		} catch (Exception ex) {
			throw new ServletException(ex);
		}
	}

	public static void main(String[] args) throws Exception {
		Server server = new Server(new InetSocketAddress("127.0.0.1", 8080));
		ServletContextHandler context = new ServletContextHandler();
		context.addServlet(ExampleSite.class, "/");
		server.setHandler(context);
		server.start();
		System.out.println("Example site: http://localhost:8080/");
		server.join();
	}
}
