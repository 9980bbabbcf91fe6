// Stand-in for ShareSDK's Platform (cn.sharesdk.framework.Platform), which no registry serves.
// No social client is installed here: share() answers through the listener's onError.
package cn.sharesdk.framework;

import java.util.HashMap;

public class Platform {

	public static final int SHARE_WEBPAGE = 4;
	private static final int ACTION_SHARE = 9;

	private final String name;
	private PlatformActionListener listener;
	public ShareParams lastShare;

	public Platform(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public boolean isClientValid() {
		return false;
	}

	public void SSOSetting(boolean disable) {
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		lastShare = params;
		// Here share always answers with onError, unlike ShareSDK, which sends the share and then
		// reports the outcome to the listener.
		if (listener != null)
			listener.onError(this, ACTION_SHARE, new IllegalStateException(name + " client is not installed"));
	}

	public static class ShareParams extends HashMap<String, Object> {

		public void setTitle(String s) { put("title", s); }

		public void setTitleUrl(String s) { put("titleUrl", s); }

		public void setText(String s) { put("text", s); }

		public void setImagePath(String s) { put("imagePath", s); }

		public void setImageUrl(String s) { put("imageUrl", s); }

		public void setUrl(String s) { put("url", s); }

		public void setShareType(int t) { put("shareType", t); }
	}
}
