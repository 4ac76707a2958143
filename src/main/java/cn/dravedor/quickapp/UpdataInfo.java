/*
 * Holds one update record (version code, apk URL and description) with plain getters and setters.
 * Until set, the version code is 1 and both strings are null.
 */
package cn.dravedor.quickapp;

class UpdataInfo {
	int versioncode = 1;
	String apk_url = null;
	String description = null;

	
	
	
	public void setVersioncode(int versioncode) {
		this.versioncode = versioncode;
	}




	public void setApk_url(String apk_url) {
		this.apk_url = apk_url;
	}




	public void setDescription(String description) {
		this.description = description;
	}


	
	public int getVersioncode() {
		return versioncode;
	}


	
	public String getApk_url() {
		return apk_url;
	}


	
	public String getDescription() {
		return description;
	}
}
