// Stand-in for android-wheel's kankan.wheel.widget.adapters.AbstractWheelTextAdapter.
package kankan.wheel.widget.adapters;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Makes each item from the layout itemResource (or a plain TextView when it is NO_RESOURCE) and
 * puts getItemText(index) into the TextView itemTextResource (or into the item itself when that is
 * a TextView).
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
	public static final int NO_RESOURCE = 0;

	protected Context context;
	protected LayoutInflater inflater;
	protected int itemResourceId;
	protected int itemTextResourceId;
	private int textSize = 18;

	protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.itemResourceId = itemResource;
		this.itemTextResourceId = itemTextResource;
	}

	public void setItemTextResource(int itemTextResourceId) {
		this.itemTextResourceId = itemTextResourceId;
	}

	/** Text size in sp of the TextViews this adapter makes itself. */
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	protected abstract CharSequence getItemText(int index);

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			if (itemResourceId == NO_RESOURCE) {
				TextView tv = new TextView(context);
				tv.setGravity(Gravity.CENTER);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
				view = tv;
			} else {
				view = inflater.inflate(itemResourceId, parent, false);
			}
		}
		TextView text = null;
		if (itemTextResourceId != NO_RESOURCE) {
			text = (TextView) view.findViewById(itemTextResourceId);
		} else if (view instanceof TextView) {
			text = (TextView) view;
		}
		if (text != null) {
			text.setText(getItemText(index));
		}
		return view;
	}
}
