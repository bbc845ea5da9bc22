package nl.zalranix.uit.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PriceInfoTest {
	private static PriceInfo price(Double lower, Double upper, String type) {
		return new PriceInfo(lower, upper, "", "", "", type);
	}

	/** Free only when a price is given and none is above zero. */
	@Test
	public void free() {
		assertTrue(price(0.0, 0.0, "").isFree());
		assertTrue(price(null, 0.0, "").isFree());
		assertFalse(price(0.0, 12.5, "").isFree());
		assertFalse(price(null, null, "").isFree());
	}

	/** The label is the tag's name and its free text, price or range in euros. */
	@Test
	public void labels() {
		Context context = RuntimeEnvironment.getApplication();
		assertEquals("Kids: Gratis", price(0.0, null, "Kids").getPriceLabel(context));
		assertEquals("Regulier: \u20ac 10,00 - \u20ac 15,50", price(10.0, 15.5, "Regulier").getPriceLabel(context));
		assertEquals("\u20ac 12,50", price(12.5, 12.5, "").getPriceLabel(context));
		assertEquals("\u20ac 8,00", price(null, 8.0, null).getPriceLabel(context));
		assertEquals("Pers", price(null, null, "Pers").getPriceLabel(context));
	}

	/** Tags sort by lowest price, those without one last. */
	@Test
	public void ordering() {
		PriceInfo none = price(null, 20.0, "a"), high = price(15.0, null, "b"), low = price(5.0, null, "c");
		List<PriceInfo> tags = new ArrayList<PriceInfo>(Arrays.asList(high, none, low));
		Collections.sort(tags);
		assertEquals(Arrays.asList(low, high, none), tags);
	}
}
