// Stand-in for the Umeng update SDK's reply: there is no update server, so none carries a version.
package com.umeng.update;

public class UpdateResponse {
	public String version;
}
