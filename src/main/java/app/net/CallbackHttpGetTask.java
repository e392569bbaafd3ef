/*
 * Sends GET failures to ResultCallback.onResult with status, message and the partly filled Reply
 * when the request's callback is one; any other callback keeps the base behaviour.
 */
package app.net;

public class CallbackHttpGetTask extends HttpGetTask {
	
	HttpRequest request2;

	public CallbackHttpGetTask(HttpRequest request) {
		super(request);
		request2 = request;
	}
	
	@Override
	public void deliverSuccess(Reply reply) {
		super.deliverSuccess(reply);
	}

	@Override
	public void deliverError(int status, String message, Reply reply) {
		Callback c = request2.callback;
		if (c instanceof ResultCallback) {
			((ResultCallback) c).onResult(status, message, reply);
		} else {
			super.deliverError(status, message, reply);
		}
	}
}
