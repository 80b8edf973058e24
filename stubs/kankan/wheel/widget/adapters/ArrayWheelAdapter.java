// Stand-in for the android-wheel library (kankan.wheel.widget), written for this project.
package kankan.wheel.widget.adapters;

import android.content.Context;

/** The items of a WheelView, shown by their toString(). */
public class ArrayWheelAdapter<T> {
	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	public int getItemsCount() {
		return items.length;
	}

	public String getItemText(int index) {
		return index >= 0 && index < getItemsCount() ? String.valueOf(items[index]) : null;
	}
}
