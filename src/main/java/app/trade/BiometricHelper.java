/*
 * Wraps the androidx BiometricPrompt behind static state shared by every caller. init records in
 * biometricSupported whether canAuthenticate returned 0 and creates a handler on the main looper.
 * Callers then register a FingerprintHelper.FingerprintCallback and build the prompt text.
 * requestAuthentication posts a message, and the handler builds a prompt on the given activity and
 * shows it.
 */
package app.trade;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.biometric.BiometricManager;
import androidx.biometric.BiometricPrompt;
import androidx.fragment.app.FragmentActivity;

import java.util.concurrent.Executor;

import androidx.core.content.ContextCompat;

public class BiometricHelper {

	public static boolean biometricSupported;
	private static Context context;

	private static BiometricPrompt.PromptInfo promptInfo;

	private static BiometricPrompt prompt;

	private static FingerprintHelper.FingerprintCallback callback;

	private static Executor executor;

	private static BiometricHandler handler;

	/**
	 * True from a shown prompt until its error, failure or success callback; requestAuthentication
	 * returns early while it is set.
	 */
	private static boolean authenticating;

	static void startAuthentication() {

		authenticate();

	}

	/**
	 * Does nothing until createPrompt has run; the prompt displays the promptInfo from
	 * buildPromptInfo.
	 */
	private static void authenticate() {

		if (prompt != null) {

			prompt.authenticate(promptInfo);

			authenticating = true;
		}

	}

	private static void createPrompt(FragmentActivity activity) {

		// Result callbacks run through the main-thread executor, so the flag updates and callback
		// calls happen on the UI thread.
		executor = ContextCompat.getMainExecutor(context);

		prompt = new BiometricPrompt(activity, executor, new BiometricPrompt.AuthenticationCallback() {

			@Override
			public void onAuthenticationError(int errorCode, CharSequence errString) {

				super.onAuthenticationError(errorCode, errString);

				authenticating = false;

				if (callback != null) {
					callback.onError();
				}

			}

			@Override
			public void onAuthenticationFailed() {
				super.onAuthenticationFailed();

				authenticating = false;

				if (callback != null) {
					callback.onFailed();
				}

			}

			@Override
			public void onAuthenticationSucceeded(final BiometricPrompt.AuthenticationResult result) {
				super.onAuthenticationSucceeded(result);

				authenticating = false;

				if (callback != null) {
					callback.onSuccess();
				}
			}
		});

	}

	/**
	 * Always returns true. Support is reported only through biometricSupported, which stays false
	 * if canAuthenticate throws or returns anything but 0. Must run before requestAuthentication,
	 * which uses the handler created here.
	 */
	@TargetApi(Build.VERSION_CODES.M)
	public static boolean init(final Context ctx) {

		context = ctx;

		handler = new BiometricHandler(ctx.getMainLooper());

		biometricSupported = false;

		try {
			final BiometricManager biometricManager = BiometricManager.from(ctx);

			// 255: weak biometric authenticators
			final int result = biometricManager.canAuthenticate(255);

			// 0: authentication is possible
			if (result == 0) {
				biometricSupported = true;
			}

		} catch (final Exception e) {
			e.printStackTrace();
		}

		return true;
	}

	public static void setCallback(FingerprintHelper.FingerprintCallback cb) {
		callback = cb;
	}

	public static void buildPromptInfo(String title, String subTitle) {

		final String label = String.format("\u5c07\u751f\u7269\u8fa8\u8b58\u7528\u65bc\u300c%s\u300d", title);
		final String desc = String.format("\u8acb\u9032\u884c\u751f\u7269\u8fa8\u8b58\n%s", subTitle);

		// Confirmation is not required, so a passive biometric match finishes without an extra
		// tap.
		promptInfo = new BiometricPrompt.PromptInfo.Builder()
				.setTitle(label)
				.setDescription(desc)
				.setNegativeButtonText("\u53d6\u6d88")
				.setConfirmationRequired(false)
				.build();
	}

	/**
	 * Prompt creation and display happen later on the main looper. An exception there is printed
	 * and swallowed, and authenticating stays false.
	 */
	public static void requestAuthentication(FragmentActivity activity) {


		if (authenticating)
			return;

		final Message msg = handler.obtainMessage(BiometricHandler.MESSAGE_BUILD_PROMPT, activity);
		handler.sendMessage(msg);
	}

	private static class BiometricHandler extends Handler {

		final static int MESSAGE_BUILD_PROMPT = 0;

		public BiometricHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case MESSAGE_BUILD_PROMPT:

					final Object ob = msg.obj;

					if (ob != null) {

						try {

							// A new prompt is built for each request and bound to the activity in
							// this message, so each request can use a different activity.
							createPrompt((FragmentActivity) ob);

							startAuthentication();

						} catch (Exception e) {
							e.printStackTrace();

						}
					}

					break;

			}
		}
	}
}
