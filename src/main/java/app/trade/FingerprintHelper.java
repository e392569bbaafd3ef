/*
 * Wraps the platform FingerprintManager behind static state. init sets available, and computes
 * usable, only when hardware is present, the keyguard is secure and a fingerprint is enrolled.
 * createCallback makes a fresh CancellationSignal and a listener that forwards results to the
 * registered FingerprintCallback. authenticate2 starts a scan with both, so createCallback must
 * run first. Cancellation, dialogs and toasts are posted to a main-looper handler, and listening
 * records whether a scan is expected.
 */
package app.trade;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

public class FingerprintHelper {

	public static boolean usable;

	/**
	 * Set when the user cancels a scan; nothing in this class clears it.
	 */
	public static boolean lockedOut;

	public static boolean available;

	private static Context context;

	private static Handler handler;

	private static CancellationSignal cancellationSignal;

	private static FingerprintCallback callback;

	private static FingerprintManager.AuthenticationCallback authCallback;

	private static FingerprintManager fingerprintManager;

	private static KeyguardManager keyguardManager;

	/**
	 * Set by the start methods and cleared by stopListening and by error or failure results, but
	 * not by success.
	 */
	private static boolean listening;

	private static class FingerprintHandler extends Handler {

		final static int CANCEL_AUTH = 1;
		final static int SHOW_DIALOG = 2;
		final static int START_AUTH = 0;
		final static int MESSAGE_SHOW_TOAST = 4;

		public FingerprintHandler(Looper looper) {
			super(looper);
		}

		public void handleMessage(Message msg) {

			switch (msg.what) {

				// A cancelled signal stays cancelled, so createCallback must run again before the
				// next authenticate2.
				case CANCEL_AUTH:

					if (cancellationSignal != null)
						cancellationSignal.cancel();

					break;

				// A null dialog, or one already showing, is skipped, so repeated posts of the same
				// dialog show it once.
				case SHOW_DIALOG:

					Dialog dlg = null;

					Object dlgobj = msg.obj;

					if (dlgobj != null)
						dlg = (Dialog) msg.obj;

					if (dlg != null && !dlg.isShowing())
						dlg.show();

					break;

				case MESSAGE_SHOW_TOAST:

					String text = "";

					Object o = msg.obj;

					if (o != null) {

						text = (String) o;

					}

					// Null and empty text are both skipped, so posting no text shows nothing.
					if (!TextUtils.isEmpty(text)) {
						Toast.makeText(context, text, Toast.LENGTH_SHORT)
								.show();
					}

					break;
			}

		}
	}

	public static boolean isListening() {
		return listening;
	}

	public static void setListening(boolean listening) {
		FingerprintHelper.listening = listening;
	}

	/**
	 * All three conditions must hold, and keyguardManager must already be set by init.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static boolean checkAvailable() {

		final FingerprintManager fm = getFingerprintManager();

		final boolean result = fm.isHardwareDetected()
				&& fm.hasEnrolledFingerprints()
				&& keyguardManager.isKeyguardSecure();

		return result;
	}

	public static void cancel() {
		stopListening();
	}

	/**
	 * Fetches the service once and then reuses it; needs the context stored by init.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	private static FingerprintManager getFingerprintManager() {

		if (fingerprintManager == null)
			fingerprintManager = context
					.getSystemService(FingerprintManager.class);

		return fingerprintManager;

	}

	public static boolean isUsable() {
		return usable;
	}

	/**
	 * Like startListening, but START_AUTH is delivered after a 1000 ms delay.
	 */
	public static void restartListening() {
		startListeningDelayed();
	}

	public static void setCallback(FingerprintCallback callback) {
		FingerprintHelper.callback = callback;
	}

	public static void showDialog(Dialog d) {
		handler.sendMessage(handler.obtainMessage(FingerprintHandler.SHOW_DIALOG, d));
	}

	public static void startListening() {

		listening = true;

		handler.sendEmptyMessage(FingerprintHandler.START_AUTH);
	}

	/**
	 * Returns false at the first missing requirement, which leaves available false and usable at
	 * its previous value.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean init(final Context ctx) {

		context = ctx;
		handler = new FingerprintHandler(ctx.getMainLooper());

		keyguardManager = (KeyguardManager) ctx
				.getSystemService(Context.KEYGUARD_SERVICE);

		fingerprintManager = ctx.getSystemService(FingerprintManager.class);

		available = false;

		if (fingerprintManager == null) {
			return false;
		}

		if (!fingerprintManager.isHardwareDetected()) {
			return false;
		}

		if (!keyguardManager.isKeyguardSecure()) {
			return false;
		}

		if (!fingerprintManager.hasEnrolledFingerprints()) {
			return false;
		}

		usable = checkAvailable();

		available = true;

		return true;

	}

	private static void stopListening() {
		listening = false;
		handler.sendEmptyMessage(FingerprintHandler.CANCEL_AUTH);
	}

	private static void startListeningDelayed() {

		listening = true;

		handler.sendEmptyMessageDelayed(FingerprintHandler.START_AUTH, 1000);

	}

	public interface FingerprintCallback {

		void onError();

		void onFailed();

		void onSuccess();
	}

	/**
	 * Replaces both the signal and the listener. The listener reads the static callback field when
	 * a result arrives, so a later setCallback still takes effect.
	 */
	public static void createCallback() {

		cancellationSignal = new CancellationSignal();

		authCallback = new FingerprintManager.AuthenticationCallback() {

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {

				super.onAuthenticationError(errorCode, errString);

				listening = false;

				if (callback != null) {
					// User cancellation reports onError and sets lockedOut.
					// FINGERPRINT_ERROR_CANCELED reports nothing at all.
					if (errorCode == FingerprintManager.FINGERPRINT_ERROR_USER_CANCELED) {

						callback.onError();

						lockedOut = true;

					} else if (errorCode != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
						// any error other than a cancellation counts as a failure
						callback.onFailed();
					}

				}

			}

			@Override
			public void onAuthenticationFailed() {

				super.onAuthenticationFailed();

				listening = false;

				if (callback != null) {
					callback.onFailed();
				}

			}

			@Override
			public void onAuthenticationHelp(int helpCode, CharSequence helpString) {

				super.onAuthenticationHelp(helpCode, helpString);
			}

			// Success leaves listening unchanged, unlike the error and failure paths.
			@Override
			public void onAuthenticationSucceeded(
					FingerprintManager.AuthenticationResult result) {

				super.onAuthenticationSucceeded(result);

				if (callback != null) {
					callback.onSuccess();
				}

			}

		};
	}

	/**
	 * Uses flags 0 and the signal and listener from createCallback. co may be null when no crypto
	 * object is needed.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static void authenticate2(FingerprintManager.CryptoObject co) {

		getFingerprintManager().authenticate(co, cancellationSignal, 0,
				authCallback, null);
	}
}
