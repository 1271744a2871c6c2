package solrinor.app.xfb.widget.wheel.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * View-based wheel adapter. Items are returned as Views, and convertView lets a wheel reuse an old
 * view. Registered DataSetObservers are told when the adapter's data changes so the wheel can
 * refresh.
 */
public interface WheelViewAdapter {

	/**
	 * Gets count of items.
	 * 
	 * @return the count of wheel items
	 */
	public int getItemsCount();

	/**
	 * Gets a wheel item view.
	 * 
	 * @param index
	 *            the item index
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the wheel item view
	 */
	public View getItem(int index, View convertView, ViewGroup parent);

	/**
	 * Gets an item view that will be shown if item cannot be returned. Can be
	 * null.
	 * 
	 * @param convertView
	 *            the old view to reuse if possible
	 * @param parent
	 *            the parent that this view will eventually be attached to
	 * @return the item view
	 */
	public View getEmptyItem(View convertView, ViewGroup parent);

	/**
	 * Registers an observer that is called when changes happen to the data used
	 * by this adapter.
	 * 
	 * @param observer
	 *            the observer to be registered
	 */
	public void registerDataSetObserver(DataSetObserver observer);

	/**
	 * Unregisters an observer
	 * 
	 * @param observer
	 *            the observer to unregister
	 */
	public void unregisterDataSetObserver(DataSetObserver observer);

}
