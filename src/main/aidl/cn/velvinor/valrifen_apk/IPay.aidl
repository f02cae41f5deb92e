package cn.velvinor.valrifen_apk;

/** The in-app pay service: the payment methods for a JSON request (merchant_id, user_id, carrier). */
interface IPay {
	String getPayment(String json);
}
