// Stand-in for ShareSDK's ShortMessage platform (cn.sharesdk.system.text.ShortMessage), which no registry serves: only its NAME is used.
package cn.sharesdk.system.text;

public class ShortMessage {

	public static final String NAME = "ShortMessage";
}
