package it.app3.android.ut.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

import ui.dialog.UiRunner;

/**
 * List adapter over DTOs, shown in the order they were added.
 */
public class DtoAdapter<T extends AbstractModel, TDto extends AbstractDto<T>> extends
		BaseAdapter {
	public interface OnLastItemListener {
		public void onLastItem();
	}

	protected final Context context;
	protected final ArrayList<TDto> items;
	protected OnLastItemListener lastItemListener;

	/**
	 * Constructor
	 */
	public DtoAdapter(Context context) {
		this.context = context;
		this.items = new ArrayList<TDto>();
	}

	/**
	 * Creea una copia di items
	 */
	public ArrayList<TDto> copyItems() {
		// Shallow copy: the list is new but holds the same DTO objects.
		ArrayList<TDto> ret = new ArrayList<TDto>();
		for(int i = 0; i < this.items.size(); ++i) {
			ret.add(this.items.get(i));
		}
		return ret;
	}

    @Override
	public View getView(int i, View view, ViewGroup viewGroup) {
        AbstractDto dto = this.items.get(i);
		
		if(view == null) {
			view = dto.createView(this.context, this);
		}
		// check type
		else {
			// A recycled view is rebuilt only if its tag is an Integer different from this DTO's
			// view type; any other tag keeps the view.
			Object tag = view.getTag();
			if(tag instanceof Integer) {
				int tagId = (Integer) tag;
				if(tagId != dto.getViewType()) {
					// rigenera la view
					view = dto.createView(this.context, this);
				}
			}
		}
		dto.bindView(this.context, view, this);
		
		// EVENTO ULTIMO RECORD
		if(i == this.getCount() - 1 && this.lastItemListener != null) {
			this.lastItemListener.onLastItem();
		}
		return view;
	}

	public void addItem(final TDto dto) {
		this.items.add(dto);
	}

	public void add(final TDto dto) {
		addItem(dto);
	}

	/**
	 * The adapter's own list, not a copy: callers must not change the adapter while iterating.
	 */
	public ArrayList<TDto> getItems() {
		return this.items;
	}

	public void clearItems() {
		this.items.clear();
	}

	public void clear() {
		clearItems();
	}

	public void refresh(Activity act) {
		// notifyDataSetChanged has to run on the UI thread, so it is posted through the activity.
		UiRunner.runOnUiThread(act, new Runnable() {
			public void run() {
				DtoAdapter.this.notifyDataSetChanged();
			}
		});
	}

	public void removeItem(TDto c) {
		// Removes only the first element equal to c.
		this.items.remove(c);
	}

	public void remove(TDto c) {
		removeItem(c);
	}

	/**
	 * The screens call attach, notifyChanged, setChangeListener or setContext with themselves
	 * once the items are filled; each one is refresh on that activity's UI thread.
	 */
	public void attach(Activity act) {
		refresh(act);
	}

	public void notifyChanged(Activity act) {
		refresh(act);
	}

	public void setChangeListener(Activity act) {
		refresh(act);
	}

	public void setContext(Activity act) {
		refresh(act);
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public TDto getItem(int i) {
		return this.items.get(i);
	}

    @Override
	public long getItemId(int i) {
        AbstractDto<T> dto = this.items.get(i);
		return dto.getItemId();
	}
}
