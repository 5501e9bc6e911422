package com.garvalor.sale;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garvalor.stub.CrmServer;

import java.util.concurrent.Callable;

/** Shared by the tests: the CRM stand-in with a fresh store, and waiting on background work. */
public class TestUtil {

	public static CrmServer crm() throws Exception {
		CrmServer crm = CrmServer.shared();
		crm.reset();
		return crm;
	}

	/** Runs the main looper until the condition holds (background tasks run on their own threads). */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			// Idling first lets callbacks that background tasks posted to the main thread run
			// before the condition is read.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(20);
		}
	}
}
