/*
 * Holds one release description (app name, download address, int version code, display version
 * name and author) as plain properties set one by one with no checks. Fields never set stay null,
 * or 0 for versionCode, and appName has a setter but no getter.
 */
package Kevin.ari.time;

/**
 * 服务器上最新版本的信息
 */
public class AppBaseInfo {
	private String appName;
	private String downloadUrl;
	private int versionCode;
	private String versionName;
	private String author;

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public int getVersionCode() {
		return versionCode;
	}

	public void setVersionCode(int versionCode) {
		this.versionCode = versionCode;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
