/*
 * Supplies a wheel with its item count, item views by index, and a filler view for empty slots. It
 * also lets DataSetObserver instances register and unregister so they hear about data changes.
 */
package co.kr.ixmenex.frnz.custom.wheelpicker;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract interface WheelViewAdapter
{
  public abstract View getItem(int index, View convertView, ViewGroup parent);

  public abstract int getItemsCount();

  public abstract View getEmptyItem(View convertView, ViewGroup parent);

  public abstract void registerDataSetObserver(DataSetObserver observer);

  public abstract void unregisterDataSetObserver(DataSetObserver observer);
}
