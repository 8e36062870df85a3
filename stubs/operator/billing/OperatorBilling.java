/*
 * Stand-in for the mobile operator's billing SDK, a service that can't be had here. It charges
 * nothing: every purchase is answered unpaid, unless a test's own call to setAnswerPaid(true) has
 * asked for paid answers.
 */
package operator.billing;

public final class OperatorBilling {

	public interface PayListener {
		void onPayResult(String billingIndex, boolean paid, String message);
	}

	private static boolean answerPaid;

	public static void setAnswerPaid(boolean paid) {
		answerPaid = paid;
	}

	public static void pay(String billingIndex, PayListener listener) {
		listener.onPayResult(billingIndex, answerPaid, answerPaid ? "Paid" : "Not paid");
	}
}
