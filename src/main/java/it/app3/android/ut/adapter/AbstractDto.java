/*
 * Wraps one model item as a list row for DtoAdapter, where subclasses build and fill the row's
 * view and supply its id. getItem, getData and getModel all return the same wrapped item.
 */
package it.app3.android.ut.adapter;

import android.content.Context;
import android.view.View;

import java.io.Serializable;

public abstract class AbstractDto<T extends AbstractModel> implements Serializable {
	private static final long serialVersionUID = -8778252302183746360L;
	protected T item;

	public AbstractDto(T model) {
		this.item = model;
	}

	public abstract View createView(final Context context, DtoAdapter<T, AbstractDto<T>> adapter);

	public abstract void bindView(final Context activity, View view,
			DtoAdapter<T, AbstractDto<T>> adapter);

	public abstract int getItemId();

	public T getItem() {
		return this.item;
	}

	public T getData() {
		return this.item;
	}

	public T getModel() {
		return this.item;
	}

	/**
	 * Defaults to 0; DtoAdapter compares this with a recycled view's Integer tag and rebuilds the
	 * view when they differ.
	 */
	public int getViewType() {
		return 0;
	}

}
