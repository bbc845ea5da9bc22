/*
 * Wraps an ArrayAdapter of strings in an anonymous SectionedAdapter whose section is each item's
 * first character. The tests then fill the base and check the rows the wrapper derives: headers,
 * items, view types, enabled flags and the mapping between rows and sections. The wrapper is built
 * while the base is still empty, and only the base is changed afterwards.
 */
package nl.zalranix.uit.views.adapters;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.ArrayAdapter;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SectionedAdapterTest {
	/**
	 * Resource 0 is never inflated, because the tests read only data and never ask for views.
	 */
	private final ArrayAdapter<String> base = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), 0);

	/** Sectioned by first letter as the location and artist lists do. */
	private final SectionedAdapter adapter = new SectionedAdapter(base) {
		@Override
		public Object getSectionForItem(Object item) {
			return getFirstCharacter((String) item);
		}
	};

	/** Rows once the base fills: #[1e Klas] A[Amstel, arena] B[Bimhuis], a header before each section. */
	@Test
	public void headersAndSections() {
		// As the test data shows, 1e Klas goes under #, while Amstel and arena both go under A
		// regardless of case.
		base.addAll(Arrays.asList("1e Klas", "Amstel", "arena", "Bimhuis"));

		// Four items plus three headers give seven rows.
		assertEquals(7, adapter.getCount());
		assertArrayEquals(new Object[] { '#', 'A', 'B' }, adapter.getSections());
		Object[] rows = { '#', "1e Klas", 'A', "Amstel", "arena", 'B', "Bimhuis" };
		for (int i = 0; i < rows.length; i++) {
			boolean header = rows[i] instanceof Character;
			assertEquals(rows[i], adapter.getItem(i));
			assertEquals(header ? 0 : 1, adapter.getItemViewType(i));
			assertEquals(!header, adapter.isEnabled(i));
		}
		assertFalse(adapter.areAllItemsEnabled());

		// Section 1 (A) starts at its header on row 2, and section 2 (B) at row 5.
		assertEquals(2, adapter.getPositionForSection(1));
		assertEquals(5, adapter.getPositionForSection(2));
		int[] sectionOfRow = { 0, 0, 1, 1, 1, 2, 2 };
		for (int i = 0; i < sectionOfRow.length; i++) {
			assertEquals("row " + i, sectionOfRow[i], adapter.getSectionForPosition(i));
		}
	}

	/** One section, or the lone progress row, passes straight through without a header. */
	@Test
	public void oneSectionHasNoHeader() {
		base.add(null);
		assertEquals(1, adapter.getCount());

		base.clear();
		// Both names start with A, so there is one section and no header, and rows map straight to
		// base items.
		base.addAll(Arrays.asList("Amstel", "Arena"));

		assertEquals(2, adapter.getCount());
		assertEquals("Arena", adapter.getItem(1));
		assertTrue(adapter.isEnabled(0));
		assertEquals(0, adapter.getSectionForPosition(1));
	}
}
