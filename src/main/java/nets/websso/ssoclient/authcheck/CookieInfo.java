package nets.websso.ssoclient.authcheck;

/**
 * One cookie of a site's CookieList setting: its name and whether its value is encrypted.
 */
public class CookieInfo {
	private String name;
	private boolean isEnc;

	public CookieInfo(String name, boolean isEnc) {
		this.name = name;
		this.isEnc = isEnc;
	}

	public String Name() {
		return name;
	}

	public boolean IsEnc() {
		return isEnc;
	}
}
