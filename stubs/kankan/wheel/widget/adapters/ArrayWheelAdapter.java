// Stand-in for android-wheel's kankan.wheel.widget.adapters.ArrayWheelAdapter.
package kankan.wheel.widget.adapters;

import android.content.Context;

public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context, NO_RESOURCE, NO_RESOURCE);
		this.items = items;
	}

	@Override
	protected CharSequence getItemText(int index) {
		// An index outside the array throws here, where the library returns null.
		return items[index].toString();
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}
}
