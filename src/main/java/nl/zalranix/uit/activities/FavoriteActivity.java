/*
 * Event list that, after the normal adapter is built, sets that adapter's empty-state text to the
 * favorites message.
 */
package nl.zalranix.uit.activities;

import nl.zalranix.uit.R;
import nl.zalranix.uit.model.Event;
import nl.zalranix.uit.services.InfiniteResource;

public class FavoriteActivity extends EventListActivity
    {
    @Override
    protected void updateAdapter(InfiniteResource<Event> resource)
        {
        super.updateAdapter(resource);
        getResourceAdapter().setEmptyText(getString(R.string.favorites_empty));
        }
    }
