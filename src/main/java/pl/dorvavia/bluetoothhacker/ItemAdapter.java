/*
 * Builds each grid or list cell for an array of TreeItem entries, showing the item's label and an
 * icon chosen from its type code and, for type 4, its value string. getView reuses a recycled cell
 * through the ViewHolder stored in its tag, or inflates a new one. It then refreshes the label and
 * icon for the requested position.
 */
package pl.dorvavia.bluetoothhacker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

public class ItemAdapter extends BaseAdapter
{
	private Context context;
	/**
	 * The adapter keeps this array reference, and getCount reports its length, so positions run
	 * from 0 to items.length - 1.
	 */
	private TreeItem[] items;

	public ItemAdapter(Context ctx, TreeItem[] items)
    {
		this.context = ctx;
		this.items = items;
	}

	@Override
	public int getCount()
    {
		return items.length;
	}

	@Override
	public Object getItem(int position)
    {
		return null;
	}

	@Override
	public long getItemId(int position)
    {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
    {
		ViewHolder holder;
		// A recycled view without a ViewHolder tag cannot be reused, so it is replaced by a
		// freshly inflated layout.
		if (convertView == null || convertView.getTag() == null) {
			LayoutInflater inflater = (LayoutInflater) context .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.imageview, null);
			holder = new ViewHolder();
			holder.icon = convertView.findViewById(R.id.image);
			holder.icon.setImageDrawable(context.getResources().getDrawable(
					getIconResource(items[position])));
			holder.icon.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			holder.label = convertView.findViewById(R.id.tv_image);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// Label and icon are set on every call because a recycled cell still shows the data of
		// whatever position it displayed before.
		holder.label.setText(items[position].label);
		holder.icon.setImageDrawable(context.getResources().getDrawable(
				getIconResource(items[position])));

		return convertView;
	}

	/**
	 * Type codes 0, 1 and 2 each have a fixed icon, and 4 is resolved by value. Every other code,
	 * including 3, falls to the folder icon.
	 */
	private int getIconResource(TreeItem item)
    {
		switch (item.type)
        {
		case 0:
			return R.drawable.filejpeg;
		case 1:
			return R.drawable.filetxt;
		case 2:
			return R.drawable.fileexe;
		case 4:
			// Known package names get their own icon, anything else a generic link icon
			if(item.value != null) {
				if(item.value.compareTo("com.example.wifihackerp") == 0) {
					return R.drawable.filewifihacker;
				}
				else if(item.value.compareTo("com.example.websitehacker") == 0) {
					return R.drawable.filewwwhacker;
				}
				else if(item.value.compareTo("com.example.virus") == 0) {
					return R.drawable.filevirus;
				}		
			} 
			// Reached for type 4 when value is null or matches none of the three strings above.
			return R.drawable.filehttp;
		default:
			return R.drawable.folder;
		}
	}

	class ViewHolder
    {
		ImageView icon;
		TextView label;
	}
}
