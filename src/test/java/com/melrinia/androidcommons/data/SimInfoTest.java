/*
 * Checks SimInfo against Robolectric's telephony shadow. Each test sets the SIM, network and
 * operator values on the shadow, builds SimInfo from the same TelephonyManager and reads the
 * values back.
 */
package com.melrinia.androidcommons.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.melrinia.androidcommons.exceptions.InitializationException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTelephonyManager;

@RunWith(RobolectricTestRunner.class)
public class SimInfoTest {

	private TelephonyManager telephonyManager;
	private ShadowTelephonyManager shadowTelephony;

	@Before
	public void setUp() {
		// The manager comes from the Robolectric application, so the shadow taken on the next line
		// is the one SimInfo reads.
		telephonyManager = (TelephonyManager) RuntimeEnvironment.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		shadowTelephony = shadowOf(telephonyManager);
	}

	@Test
	public void readsCarrierCountriesRoamingAndSplitsOperator() throws Exception {
		shadowTelephony.setSimOperatorName("Carrier");
		shadowTelephony.setSimCountryIso("us");
		shadowTelephony.setNetworkCountryIso("mx");
		shadowTelephony.setIsNetworkRoaming(true);
		// The six-digit operator string is expected to split into two codes: "310260" gives MCC
		// "310" and MNC "260".
		shadowTelephony.setSimOperator("310260");

		SimInfo simInfo = new SimInfo(telephonyManager);

		assertEquals("Carrier", simInfo.getCarrierName());
		assertEquals("us", simInfo.getNativeCountryCode());
		assertEquals("mx", simInfo.getCurrentCountryCode());
		assertTrue(simInfo.isRoaming());
		assertEquals("310", simInfo.getMCC());
		assertEquals("260", simInfo.getMNC());
	}

	@Test
	public void emptyOperatorLeavesCodesNullAndNullManagerThrows() throws Exception {
		// An empty operator string has no digits to split, so both codes are expected to stay
		// null.
		shadowTelephony.setSimOperator("");
		SimInfo simInfo = new SimInfo(telephonyManager);
		assertNull(simInfo.getMCC());
		assertNull(simInfo.getMNC());

		// A null manager is expected to fail inside the constructor with InitializationException.
		assertThrows(InitializationException.class, () -> new SimInfo(null));
	}
}
