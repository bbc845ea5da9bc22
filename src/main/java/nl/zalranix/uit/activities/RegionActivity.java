/*
 * Returns the inherited event context as a Region, or null when it isn't one.
 */
package nl.zalranix.uit.activities;

import nl.zalranix.uit.model.Region;

public abstract class RegionActivity extends ContextActivity {
	
	public Region getRegion() {
		if (eventContext instanceof Region) {
			return (Region) eventContext;
		}
		else {
			return null;
		}
	}

}
