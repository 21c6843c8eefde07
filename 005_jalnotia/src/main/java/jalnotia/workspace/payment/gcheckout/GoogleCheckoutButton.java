/*
 * Produces the HTML for a checkout button: a link to the relative GoogleCheckoutRedirect path
 * wrapping an image whose URL picks the sandbox or production host. The image URL carries the
 * merchant id, the chosen Size's pixel width and height and the Style's value.
 */
package jalnotia.workspace.payment.gcheckout;

public class GoogleCheckoutButton {

	private static final String BUTTON_URL_PRODUCTION = "http://checkout.google.com/buttons/checkout.gif?";
	private static final String BUTTON_URL_SANDBOX = "http://sandbox.google.com/checkout/buttons/checkout.gif?";

	private String merchantId;

	public enum Size {
		LARGE(180, 46),
		MEDIUM(168, 44),
		SMALL(160, 43);

		private int w, h;

		Size(int w, int h) {
			this.w = w;
			this.h = h;
		}

		public int getWidth() {return w;}
		public int getHeight() {return h;}
	}


	public enum Style {
		WHITE("white"),
		TRANS("trans");

		private String value;
		Style(String value) {this.value = value;}
		public String getUrlParameterValue() {return value;}
	}

	private Size size;
	private Style style;
	private boolean sandbox;

	public GoogleCheckoutButton(String merchantId, Size size, Style style, boolean sandbox) {
		this.merchantId = merchantId;
		this.size = size;
		this.style = style;
		this.sandbox = sandbox;
	}

	/**
	 * For MEDIUM and WHITE the query reads
	 * merchant_id=<id>&w=168&h=44&style=white&variant=text&loc=en_US, and the host prefix's
	 * trailing '?' starts it.
	 */
	public String getButtonHtml() {
		StringBuffer buttonUrl = new StringBuffer(sandbox ? BUTTON_URL_SANDBOX : BUTTON_URL_PRODUCTION);
		buttonUrl.append("merchant_id=").append(merchantId).append('&');
		buttonUrl.append("w=").append(size.getWidth()).append('&');
		buttonUrl.append("h=").append(size.getHeight()).append('&');
		buttonUrl.append("style=").append(style.getUrlParameterValue()).append('&');
		buttonUrl.append("variant=text&loc=en_US");

		StringBuffer link = new StringBuffer("<a href=\"GoogleCheckoutRedirect\" target=\"_top\">");
		link.append("<img src=\"").append(buttonUrl).append("\" border=\"0\" alt=\"Fast checkout through Google\" />");
		link.append("</a>");

		return link.toString();
	}
}
