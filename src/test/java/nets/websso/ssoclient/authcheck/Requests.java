/*
 * Builds a Mockito mock of a servlet request for the tests in this package; only the getters
 * stubbed below answer, and any other call gets Mockito's default of null, zero or false.
 */
package nets.websso.ssoclient.authcheck;

import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/** A page request to http://host:8080/page from 127.0.0.1 carrying the given cookies. */
class Requests {
	static HttpServletRequest request(String host, Cookie... cookies) {
		HttpServletRequest request = mock(HttpServletRequest.class);
		when(request.getScheme()).thenReturn("http");
		when(request.getServerName()).thenReturn(host);
		when(request.getServerPort()).thenReturn(8080);
		when(request.getRequestURI()).thenReturn("/page");
		when(request.getRemoteAddr()).thenReturn("127.0.0.1");
		// Called with no cookies, the varargs array is empty rather than null, so getCookies()
		// also returns an empty array.
		when(request.getCookies()).thenReturn(cookies);
		return request;
	}
}
