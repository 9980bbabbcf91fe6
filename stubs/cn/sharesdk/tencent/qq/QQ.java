// Stand-in for ShareSDK's QQ platform (cn.sharesdk.tencent.qq.QQ), which no registry serves: only its NAME is used.
package cn.sharesdk.tencent.qq;

public class QQ {

	public static final String NAME = "QQ";
}
