/*
 * Wraps another adapter and inserts a header row before each run of items that share a section
 * key. The subclass supplies the key for each item. The section table is rebuilt whenever the
 * wrapped adapter reports a change. With only one section, every call passes straight through to
 * the wrapped adapter and no header is shown. Position-based methods walk the table, skipping one
 * header per section to map a list position to a wrapped position.
 */
package nl.zalranix.uit.views.adapters;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Map.Entry;

import nl.zalranix.uit.R;

public abstract class SectionedAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Grouping key that getFirstCharacter returns for text starting with a digit.
	 */
	public static final Character DIGIT_GROUPING_CHAR = '#';
	
	protected BaseAdapter base;
	
	/**
	 * Maps each section key to its item count, in the order the keys first appear in the base
	 * list.
	 */
	private Map<Object, Integer> sections = new LinkedHashMap<Object, Integer>();

	
	public abstract Object getSectionForItem(Object item);
	
	public SectionedAdapter(BaseAdapter base) {
		this.base = base;
		
		updateSections();
		
		// Sections are rebuilt before the change is forwarded, so positions always reflect the
		// wrapped adapter's current data.
		base.registerDataSetObserver(new DataSetObserver() {

			public void onChanged() {
				updateSections();
				
				SectionedAdapter.this.notifyDataSetChanged();
			}

			public void onInvalidated() {
				updateSections();
				
				SectionedAdapter.this.notifyDataSetInvalidated();
			}
			
		});
	}
	
	private void updateSections() {
		sections.clear();
		
		Object section = null;
		int itemCount = 0;
		
		// A wrapped adapter with exactly one row, such as a lone progress or empty row, gets one
		// placeholder section, so everything passes through to it.
		if (base.getCount() != 1)  {
			for (int i = 0; i < base.getCount(); ++i) { 
				Object item = base.getItem(i);
				
				if (item != null) {
					Object itemSection = getSectionForItem(item);
					
					// The count restarts each time the key differs from the previous item's; null
					// items, such as the extra progress row, are skipped.
					if (itemSection != null && !itemSection.equals(section)) {
						if (section != null) {
							sections.put(section, itemCount);
						}					
						section = itemSection;
						itemCount = 0;
					}
					
					itemCount++;
				}
			}
			
			if (section != null) {
				sections.put(section, itemCount);
			}
		} else {
			sections.put(new Object(), 1);
		}
	}
	
	@Override
	public int getCount() {
		int result = 0;
		
		// A single section has no header, so the count is the wrapped count; otherwise each
		// section adds its items plus one header, for example A(2) and B(3) give 7.
		if (sections.size() == 1) {
			result = base.getCount();
		} else {
			for (Integer count : sections.values()) {
				result += count + 1;
			}
		}
		
		return result;
	}

	@Override
	public Object getItem(int idx) {
		Object result = null;
		
		if (sections.size() == 1) {
			result = base.getItem(idx);
		} else {
			// For sections A(2) and B(3), position 4 passes header A (offset 3), passes A's 2
			// items (offset 1), then passes header B (offset 0). It maps to wrapped item 2,
			// because baseOffset drops by one for each header passed.
			int offset = idx;
			int baseOffset = idx;
			
			for (Entry<Object, Integer> section : sections.entrySet()) {
				if (offset == 0) {
					result = section.getKey();
					break;
				}
				
				baseOffset--;
				offset--;
	
				int count = section.getValue();
				
				
				if (offset < count) {
					result = base.getItem(baseOffset);
					break;
				} 
				
				offset -= count;
			}
		}
		
		return result;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int idx, View convertView, ViewGroup parent) {
		View result = null;
		
		if (sections.size() == 1) {
			result = base.getView(idx, convertView, parent);
		} else {
			int offset = idx;
			int baseOffset = idx;
			
			for (Entry<Object, Integer> section : sections.entrySet()) {
				if (offset == 0) {
					result = getHeaderView(section.getKey(), convertView, parent);
					break;
				}
				
				int count = section.getValue();

				baseOffset--;

				if (--offset < count) {
					result = base.getView(baseOffset, convertView, parent);
					
					// Stretches the item view to the full width of the list.
					result.setMinimumWidth(parent.getWidth());
					
					break;
				}
				
				offset -= count;
			}
		}
		
		return result;
	}

	@Override
	public int getViewTypeCount() {
		return base.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int idx) {
		int result = -1;
		
		if (sections.size() == 1) {
			result = base.getItemViewType(idx);
		} else {
			int offset = idx;
			int baseOffset = idx;
			
			for (Entry<Object, Integer> section : sections.entrySet()) {
				if (offset == 0) {
					// Headers use view type 0, so the wrapped adapter's types are shifted up by
					// one, which explains the extra type in getViewTypeCount.
					result = 0;
					break;
				}
				
				baseOffset--;
				offset--;

				int count = section.getValue();
				
				if (offset < count) {
					result = base.getItemViewType(baseOffset) + 1;
					break;
				}
				
				offset -= count;
			}
		}
		
		return result;
	}

	@Override
	public boolean areAllItemsEnabled() {
		// Header rows are disabled, so with several sections not all rows are enabled.
		return (sections.size() == 1) ? base.areAllItemsEnabled() : false;
	}

	@Override
	public boolean isEnabled(int idx) {
		boolean result = true;
		
		if (sections.size() == 1) {
			result = base.isEnabled(idx);
		} else {
			int offset = idx;
			int baseOffset = idx;
			
			for (Entry<Object, Integer> section : sections.entrySet()) { 
				if (offset == 0) {
					result = false;
					break;
				}
				
				baseOffset--;
				offset--;

				int count = section.getValue();
				
				if (offset < count) {
					result = base.isEnabled(baseOffset);
					break;
				}
				
				offset -= count;
			}
		}
		
		return result;
	}

	@Override
	public int getPositionForSection(int section) {
		// Adds each earlier section's items plus its header; with A(2) and B(3), section 1 starts
		// at position 3.
		int position = 0;
		
		Iterator<Entry<Object, Integer>> it = sections.entrySet().iterator();
		while (section > 0 && it.hasNext()) {
			Map.Entry<Object, Integer> entry = it.next();
			
			position += entry.getValue() + 1;
			section--;
		}
		
		return position;
	}

	@Override
	public int getSectionForPosition(int position) {
		// Subtracts whole sections, including their headers, until the position goes negative. For
		// example, position 4 with A(2) and B(3) consumes two sections and returns 1.
		int section = 0;
		
		Iterator<Entry<Object, Integer>> it = sections.entrySet().iterator();
		while (position >= 0 && it.hasNext()) {
			Map.Entry<Object, Integer> entry = it.next();			
			
			position -= entry.getValue() + 1;
			section++;
		}
		
		return section - 1;
	}

	@Override
	public Object[] getSections() {
		return sections.keySet().toArray();
	}
	
	/**
	 * Inflates a new header on every call and never reuses convertView.
	 */
	public View getHeaderView(Object section, View convertView, ViewGroup parent) {
		LinearLayout layout = new LinearLayout(parent.getContext());
		
		LayoutInflater inflater = (LayoutInflater)parent.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.list_section, layout, true);
		
		TextView title = (TextView)layout.findViewById(R.id.section_header);
		title.setText(section.toString());
		
		return layout;
	}
	
	/**
	 * Upper-cases the first character and maps digits to '#'; an empty string throws
	 * StringIndexOutOfBoundsException.
	 */
	protected char getFirstCharacter(String text) {
		char result =text.toUpperCase().charAt(0);
		
		
		if (Character.isDigit(result)) {
			result = DIGIT_GROUPING_CHAR;
		}
		
		return result;
	}
}
