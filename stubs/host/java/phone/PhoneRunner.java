package phone;

import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;

import com.android.internal.telephony.ITelephony;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.TestLifecycle;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowTelephonyManager;

import java.lang.reflect.Method;
import java.util.ArrayList;

/**
 * Runs the app on the phone's stand-in: Robolectric plays the phone, with the app's own ITelephony,
 * a telephony service whose endCall() ends the ringing call, and a fresh phone (stores, no call)
 * before each test. The app's background tasks run one after another on the thread that starts
 * them, so that a test sees each one finished.
 */
public class PhoneRunner extends RobolectricTestRunner {

	public PhoneRunner(Class<?> testClass) throws InitializationError {
		super(testClass);
	}

	@Override
	protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
		return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
				.doNotAcquireClass("com.android.internal.telephony.ITelephony").build();
	}

	@Override
	protected Class<? extends TestLifecycle> getTestLifecycleClass() {
		return PhoneLifecycle.class;
	}

	public static class PhoneLifecycle extends DefaultTestLifecycle {
		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			// the app's background tasks run one after another, so a test sees each one finished
			ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
			Phone.reset();
		}
	}

	/**
	 * The phone's telephony service, reached through the hidden getITelephony(). The shadows here are
	 * named in src/test/resources/robolectric.properties, for every test.
	 */
	@Implements(TelephonyManager.class)
	public static class PhoneTelephonyManager extends ShadowTelephonyManager {
		@Implementation
		protected static ITelephony getITelephony() {
			// Always returns the one fixed Phone.TELEPHONY, where the platform's hidden method
			// looks the telephony service up from its service registry.
			return Phone.TELEPHONY;
		}
	}

	/** The phone's SMS service splits a long text into the parts it sends, as the platform does. */
	@Implements(SmsManager.class)
	public static class PhoneSmsManager extends ShadowSmsManager {
		@Implementation
		protected ArrayList<String> divideMessage(String text) {
			return SmsMessage.fragmentText(text);
		}
	}

	/** No activity of this phone runs in an SDK sandbox. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		public static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			// Gives false for every intent and ignores both arguments, unlike the platform method,
			// which decides from the intent it is given.
			return false;
		}
	}
}
