/*
 * Pins down Util's string helpers: URL encoding, splitting that keeps empty fields, domain
 * extraction from a host, IP matching by leading parts, date formatting, and reading name=value
 * pairs from a cookie.
 */
package nets.websso.ssoclient.authcheck;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Dictionary;
import java.util.GregorianCalendar;

import javax.servlet.http.Cookie;

import org.junit.jupiter.api.Test;

class UtilTest {
	@Test
	void urlEncodingRoundTripsKoreanText() throws Exception {
		String encoded = Util.URLEncode("한글 a=1,b", "UTF8");
		// A space becomes +, and the separators = and comma are percent-escaped, so decoding gives
		// back the original text.
		assertEquals("%ED%95%9C%EA%B8%80+a%3D1%2Cb", encoded);
		assertEquals("한글 a=1,b", Util.URLDecode(encoded, "UTF8"));
	}

	@Test
	void splitKeepsEmptyFields() {
		// Unlike String.split, trailing empty fields are kept, and "|" is taken literally rather
		// than as a regex, which would split between every character.
		assertArrayEquals(new String[] { "a", "", "b", "" }, Util.Split("a,,b,", ","));
		assertArrayEquals(new String[] { "T", "A" }, Util.Split("T|A", "|"));
	}

	@Test
	void domainOfAHostDropsItsFirstPartButAnIpStaysWhole() {
		assertEquals("example.com", Util.ExtractDomain("www.example.com"));
		assertEquals(".example.com", Util.ExtractDotDomain("www.example.com"));
		// An IP address has no first part to drop, so both forms give it whole, without a leading
		// dot.
		assertEquals("127.0.0.1", Util.ExtractDomain("127.0.0.1"));
		assertEquals("127.0.0.1", Util.ExtractDotDomain("127.0.0.1"));
	}

	@Test
	void ipsMatchOnTheCheckLevelsLeadingParts() {
		// CLIENT_IP_CHECK_LEVEL is 3 in the test settings.
		assertTrue(Util.IsMatchIP("127.0.0.1", "127.0.0.9"));
		assertFalse(Util.IsMatchIP("127.0.0.1", "127.0.1.1"));
		// An IPv6 address has no dots: it is one part, matched whole.
		assertTrue(Util.IsMatchIP("::1", "::1"));
		assertFalse(Util.IsMatchIP("::1", "::2"));
	}

	@Test
	void dateToStringFormatsTheGivenDate() {
		// GregorianCalendar months start at 0, so month 0 formats as 01.
		assertEquals("20260102030405", Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, new GregorianCalendar(2026, 0, 2, 3, 4, 5).getTime()));
	}

	@Test
	void cookieNameCollectionReadsTheDecodedPairs() throws Exception {
		Cookie cookie = new Cookie("SSOCOOKIE", Util.URLEncode("UserName=김앨리스,EmpNo=1001", "UTF8"));
		Dictionary values = Util.GetCookieNameCollection(new Cookie[] { cookie }, "SSOCOOKIE");
		assertEquals("김앨리스", values.get("UserName"));
		assertEquals("1001", values.get("EmpNo"));
		// A cookie name that is not present gives an empty collection, not null.
		assertTrue(Util.GetCookieNameCollection(new Cookie[] { cookie }, "OTHER").isEmpty());
	}
}
