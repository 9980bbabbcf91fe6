/*
 * Holds the Alipay partner, seller and RSA key strings read from the config. toString prints only
 * the partner and seller, leaving both keys out of logs.
 */
package main.alipay;

/** 支付宝的配置（assets/zy_config.xml，由DRemberValue.getInfo读取） */
public class Aplipayinfo {
	private String PARTNER;
	private String SELLER;
	private String RSA_PRIVATE;
	private String RSA_PUBLIC;

	public String getPARTNER() {
		return PARTNER;
	}

	public void setPARTNER(String pARTNER) {
		PARTNER = pARTNER;
	}

	public String getSELLER() {
		return SELLER;
	}

	public void setSELLER(String sELLER) {
		SELLER = sELLER;
	}

	public String getRSA_PRIVATE() {
		return RSA_PRIVATE;
	}

	public void setRSA_PRIVATE(String rSA_PRIVATE) {
		RSA_PRIVATE = rSA_PRIVATE;
	}

	public void setRSA_PUBLIC(String rSA_PUBLIC) {
		RSA_PUBLIC = rSA_PUBLIC;
	}

	@Override
	public String toString() {
		return "Aplipayinfo [PARTNER=" + PARTNER + ", SELLER=" + SELLER + "]";
	}
}
