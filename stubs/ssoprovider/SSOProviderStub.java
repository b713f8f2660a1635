/*
 * STAND-IN for the central SSO provider, a sign-in service that can't be had here; not the real
 * provider. A small server on this machine (the host and port of WEBSSO_SSOSERVICE_URL in the "sso"
 * bundle) that answers the library's SOAP calls and serves the logon, auth-check and logoff pages,
 * from the data in provider.xml beside it. Start it with "./run-example.sh provider" (README.md).
 */
package ssoprovider;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.ResourceBundle;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import nets.websso.ssoclient.authcheck.CryptEncType;
import nets.websso.ssoclient.authcheck.Crypto;
import nets.websso.ssoclient.authcheck.Util;

public class SSOProviderStub {
	private static final String DATA_FILE = "stubs/ssoprovider/provider.xml";
	private static final int SESSION_TAIL_LENGTH = 24;

	private final Element data;
	private final String encKey;
	private final String servicePath;
	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();

	private SSOProviderStub() throws Exception {
		URL service = new URL(ResourceBundle.getBundle("sso").getString("WEBSSO_SSOSERVICE_URL"));
		servicePath = service.getPath();
		data = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new File(DATA_FILE)).getDocumentElement();
		encKey = data.getAttribute("encKey");
		NodeList domains = data.getElementsByTagName("ProviderDomain");
		for (int i = 0; i < domains.getLength(); i++) {
			domains.item(i).setTextContent(service.getHost() + ":" + service.getPort());
		}
		server = HttpServer.create(new InetSocketAddress(service.getHost(), service.getPort()), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static SSOProviderStub start() throws Exception {
		return new SSOProviderStub();
	}

	public void stop() {
		server.stop(0);
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("SSO provider stand-in: " + ResourceBundle.getBundle("sso").getString("WEBSSO_SSOSERVICE_URL"));
	}

	/**
	 * A domain token as the logon page makes it: the fields encrypted with the site's token key and
	 * type, then the 24-character session tail.
	 */
	public String makeToken(String siteName, String userID, String clientIP, String authTime) throws Exception {
		Element site = site(siteName);
		String session = String.format("%032x", new BigInteger(128, random));
		String fields = String.join("|", authTime, userID, clientIP, authTime, authTime,
				user(userID).getAttribute("roles"), session.substring(0, 8));
		return Crypto.getInstance().EncryptToken(encType(site), text(site, "DomainTokenEncKey"), fields)
				+ session.substring(8);
	}

	/**
	 * The user's values for the site as "name=value,...", those its CookieList marks encYN="true"
	 * encrypted with DomainCookieEncKey.
	 */
	public String siteCookie(String siteName, String userID) throws Exception {
		Element site = site(siteName);
		String values = "";
		NodeList all = user(userID).getElementsByTagName("Cookies");
		for (int i = 0; i < all.getLength(); i++) {
			if (((Element) all.item(i)).getAttribute("site").equals(site.getAttribute("dns"))) {
				values = all.item(i).getTextContent();
			}
		}
		if (values.isEmpty()) {
			return values;
		}
		String[] pairs = Util.Split(values, ",");
		NodeList infos = site.getElementsByTagName("Cookie");
		for (int j = 0; j < pairs.length; j++) {
			String[] nameValue = Util.Split(pairs[j], "=");
			for (int i = 0; i < infos.getLength(); i++) {
				Element info = (Element) infos.item(i);
				if (info.getAttribute("name").equals(nameValue[0]) && info.getAttribute("encYN").equalsIgnoreCase("true")) {
					pairs[j] = nameValue[0] + "=" + Crypto.getInstance().EncryptToken(encType(site), text(site, "DomainCookieEncKey"), nameValue[1]);
				}
			}
		}
		return Util.Concatenate(pairs, ",");
	}

	private void handle(HttpExchange ex) throws IOException {
		try {
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (ex.getRequestURI().getPath().equals(servicePath)) {
				soap(ex, body);
			} else {
				page(ex, body);
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply(ex, 500, "text/plain; charset=utf-8", e.toString());
		} finally {
			ex.close();
		}
	}

	private void soap(HttpExchange ex, String body) throws Exception {
		Element method = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(body)))
				.getElementsByTagName("soap12:Body").item(0).getFirstChild();
		String name = method.getNodeName();
		String result;
		if (name.equals("CheckAvailable")) {
			result = "true";
		} else if (name.equals("PopulateProviderConfig")) {
			String dns = Crypto.getInstance().tdesDecryptString(encKey, arg(method, "siteDNS"));
			Element site = site(dns);
			result = site == null ? "FAIL^Unknown site: " + dns : "OK^" + Crypto.getInstance().tdesEncryptString(encKey, settings(site));
		} else if (name.equals("IsValidAuthCookie")) {
			result = String.valueOf(check(site(arg(method, "domain")), arg(method, "encryptedToken"), arg(method, "userIP")));
		} else if (name.equals("IsValidAuthCookieReturnSiteCookie")) {
			Element site = site(arg(method, "domain"));
			String token = arg(method, "encryptedToken");
			int code = check(site, token, arg(method, "userIP"));
			result = code != 0 ? String.valueOf(code) : "0^" + siteCookie(site.getAttribute("dns"), fields(site, token)[1]);
		} else if (name.equals("UpdateLoginSessionTime")) {
			String[] f = fields(site(arg(method, "domain")), arg(method, "encryptedToken"));
			result = f == null ? "F|-24" : f.length != 7 ? "F|-22" : user(f[1]) == null ? "F|-1" : "T|" + arg(method, "updateTime");
		} else if (name.equals("LogSSOSiteConnect")) {
			String[] f = fields(site(arg(method, "domain")), arg(method, "encryptedToken"));
			System.out.println("LogSSOSiteConnect: user " + (f == null ? "?" : f[1]) + " on " + arg(method, "ssoSite"));
			result = "";
		} else if (name.equals("CheckACL")) {
			Element site = site(arg(method, "ssoSite"));
			String[] f = fields(site, arg(method, "encryptedToken"));
			result = f == null ? "F|-24" : Arrays.asList(site.getAttribute("deny").split(",")).contains(f[1]) ? "T|D" : "T|A";
		} else {
			throw new IllegalArgumentException("Unknown method " + name);
		}
		// One line: the library parses each line of the answer as a document of its own.
		reply(ex, 200, "application/soap+xml; charset=utf-8", "<?xml version='1.0' encoding='utf-8'?>"
				+ "<soap12:Envelope xmlns:soap12='http://www.w3.org/2003/05/soap-envelope'><soap12:Body>"
				+ "<" + name + "Response xmlns='http://sso-vendor.example/websso'><" + name + "Result>"
				+ result.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				+ "</" + name + "Result></" + name + "Response></soap12:Body></soap12:Envelope>");
	}

	private void page(HttpExchange ex, String body) throws Exception {
		Map<String, String> form = form(ex.getRequestURI().getRawQuery());
		form.putAll(form(body));
		Element site = null;
		String returnUrl = null;
		NodeList sites = data.getElementsByTagName("Site");
		for (int i = 0; i < sites.getLength() && site == null; i++) {
			returnUrl = form.get(text((Element) sites.item(i), "ReturnURLTagName"));
			if (returnUrl != null && site(new URL(returnUrl).getHost()) == sites.item(i)) {
				site = (Element) sites.item(i);
			}
		}
		if (site == null) {
			reply(ex, 400, "text/plain; charset=utf-8", "No return URL of a known site");
			return;
		}
		String path = ex.getRequestURI().getPath();
		String ip = ex.getRemoteAddress().getAddress().getHostAddress();
		String tokenName = text(site, "DomainTokenName");
		if (path.equals(pagePath(site, "LogonPage"))) {
			Element user = user(form.get(text(site, "IDTagName")));
			if (user == null || !user.getAttribute("password").equals(form.get(text(site, "PwdTagName")))) {
				setCookie(ex, site, "AUTHCHK", "F", false);
				setCookie(ex, site, "AUTHERR", user == null ? "-1" : "-2", false);
			} else {
				String id = user.getAttribute("id");
				setCookie(ex, site, tokenName, makeToken(site.getAttribute("dns"), id, ip, Util.DateToString(Util.DATE_STRING_YYYYMMDDHHMMSS, Util.NowDateTime())), false);
				String cookieName = ((Element) site.getElementsByTagName("CookieList").item(0)).getAttribute("cookiename");
				setCookie(ex, site, cookieName, Util.URLEncode(siteCookie(site.getAttribute("dns"), id), "UTF-8"), false);
			}
		} else if (path.equals(pagePath(site, "AuthCheckPage"))) {
			String token = cookies(ex).get(tokenName);
			if (token == null || check(site, Util.URLDecode(token, "UTF-8"), ip) != 0) {
				setCookie(ex, site, "AUTHCHK", "F", false);
				setCookie(ex, site, "AUTHERR", "0", false);
			}
		} else if (path.equals(pagePath(site, "LogoffPage"))) {
			setCookie(ex, site, tokenName, "", true);
		} else {
			reply(ex, 404, "text/plain; charset=utf-8", "No such page");
			return;
		}
		ex.getResponseHeaders().add("Location", returnUrl);
		ex.sendResponseHeaders(302, -1);
	}

	/**
	 * 0 for a token that decrypts to its 7 fields, carries this IP and was issued within TimeOut;
	 * else the library's code for what is wrong.
	 */
	private int check(Element site, String token, String ip) throws Exception {
		String[] f = fields(site, token);
		if (f == null) {
			return -24;
		}
		if (f.length != 7) {
			return -22;
		}
		if (!f[2].equals(ip)) {
			return -12;
		}
		int timeOut = Integer.parseInt(text(site, "TimeOut"));
		Calendar expiry = Calendar.getInstance();
		Util.SetCalendar(expiry, f[0]);
		expiry.add(Calendar.MINUTE, timeOut);
		if (timeOut > 0 && expiry.getTime().before(Util.NowDateTime())) {
			return -21;
		}
		return 0;
	}

	private String[] fields(Element site, String token) {
		try {
			String cipherText = token.substring(0, token.length() - SESSION_TAIL_LENGTH);
			return Util.Split(Crypto.getInstance().DecryptToken(encType(site), text(site, "DomainTokenEncKey"), cipherText), "|");
		} catch (Exception e) {
			return null;
		}
	}

	// 1001 to 1005 name DES to AES256 in CryptEncType's order; any other code is SEED128, as the library reads it.
	private static CryptEncType encType(Element site) {
		int index = Integer.parseInt(text(site, "DomainEncType")) - 1001;
		return index >= 0 && index < 5 ? CryptEncType.values()[index] : CryptEncType.SEED128;
	}

	private Element site(String name) {
		NodeList sites = data.getElementsByTagName("Site");
		for (int i = 0; i < sites.getLength(); i++) {
			Element site = (Element) sites.item(i);
			if (name.equalsIgnoreCase(site.getAttribute("dns")) || name.equalsIgnoreCase(text(site, "Domain"))
					|| name.equalsIgnoreCase(text(site, "SiteDomain"))) {
				return site;
			}
		}
		return null;
	}

	private Element user(String id) {
		NodeList users = data.getElementsByTagName("User");
		for (int i = 0; i < users.getLength(); i++) {
			if (((Element) users.item(i)).getAttribute("id").equals(id)) {
				return (Element) users.item(i);
			}
		}
		return null;
	}

	private static String text(Element parent, String tag) {
		return parent.getElementsByTagName(tag).item(0).getTextContent();
	}

	private static String pagePath(Element site, String tag) {
		String page = text(site, tag);
		return text(site, "ApplicationURL") + (page.startsWith("/") ? page : "/" + page);
	}

	private static String settings(Element site) throws Exception {
		Transformer transformer = TransformerFactory.newInstance().newTransformer();
		transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
		StringWriter xml = new StringWriter();
		transformer.transform(new DOMSource(site.getElementsByTagName("SSOConfig").item(0)), new StreamResult(xml));
		// The library reads some children by position, so nothing may stand between elements.
		return xml.toString().replaceAll(">\\s+<", "><");
	}

	private static String arg(Element method, String name) throws Exception {
		return Util.URLDecode(method.getElementsByTagName(name).item(0).getTextContent(), "UTF-8");
	}

	private static Map<String, String> form(String encoded) throws Exception {
		Map<String, String> values = new HashMap<>();
		if (encoded != null && !encoded.isEmpty()) {
			for (String pair : encoded.split("&")) {
				int eq = pair.indexOf('=');
				values.put(Util.URLDecode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"), eq < 0 ? "" : Util.URLDecode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return values;
	}

	private static Map<String, String> cookies(HttpExchange ex) {
		Map<String, String> values = new HashMap<>();
		for (String header : ex.getRequestHeaders().getOrDefault("Cookie", new ArrayList<>())) {
			for (String pair : header.split(";")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					values.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
				}
			}
		}
		return values;
	}

	private static void setCookie(HttpExchange ex, Element site, String name, String value, boolean delete) {
		ex.getResponseHeaders().add("Set-Cookie", name + "=" + value + "; Domain=" + text(site, "Domain") + "; Path=/"
				+ (delete ? "; Max-Age=0" : ""));
	}

	private static void reply(HttpExchange ex, int status, String type, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
	}
}
