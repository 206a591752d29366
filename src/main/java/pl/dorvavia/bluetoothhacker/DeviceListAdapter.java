/*
 * Backs a list view with its own ordered list of DeviceEntry rows that mixes section headers and
 * devices, and does not use the array passed to the base class for this. The list starts as the
 * unpaired header, a "no new devices" placeholder and the paired header. Unpaired devices are
 * inserted just under the first header, and paired devices are appended after the paired header.
 * addPairedDevices, onDeviceFound and clearHighlights change the list under a lock and then notify
 * the view. getView reads the list under the same lock and reuses a row view only when its cached
 * holder was built for the same entry type.
 */
package pl.dorvavia.bluetoothhacker;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Set;

public class DeviceListAdapter extends ArrayAdapter<DeviceEntry> {

    /**
     * getCount and getView read this list rather than the array handed to super.
     */
    ArrayList<DeviceEntry> items;
    private Object lock = new Object();
    private Resources resources;
    private Context context;

    public DeviceListAdapter(Context context, int textViewResourceId,
                              DeviceEntry[] objects) {
        super(context, textViewResourceId, objects);
        resources = context.getResources();
        this.context = context;

        items = new ArrayList<DeviceEntry>();
        // The starting order is fixed: index 0 is the unpaired header, index 1 the placeholder and
        // index 2 the paired header. onDeviceFound and refreshHeaders rely on index 1 being
        // directly under the unpaired header.
        items.add(new DeviceEntry(DeviceEntry.TYPE_HEADER_NOT_PAIRED, null));
        items.add(new DeviceEntry(DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES, null));
        items.add(new DeviceEntry(DeviceEntry.TYPE_HEADER_PAIRED, null));
    }

    /**
     * Replaces the paired rows with the given set. An empty set leaves the list untouched,
     * including any old paired rows.
     */
    public void addPairedDevices(Set<BluetoothDevice> devices) {

        synchronized (lock) {
            if(devices.size() > 0) {
                // jesli ostatnim elementem listy nie jest flaga TYPE_HEADER_PAIRED,
                // to lista zawiera juz wpisy z poprzedniego przebiegu
                // i musimy je usunac zanim dodamy nowe

                if( items.get(items.size() - 1).type != DeviceEntry.TYPE_HEADER_PAIRED ) {
                    // Stepping i back after a removal keeps the loop from skipping the row that
                    // slides into slot i. For example, with paired rows at 3 and 4, removing row 3
                    // moves the other into slot 3, i drops to 2, and the loop's increment checks
                    // slot 3 again.
                    for( int i = 0; i < items.size(); i++ ) {
                        if( items.get(i).type == DeviceEntry.TYPE_PAIRED ) {
                            items.remove(i);
                            if( i > 0 )
                                i--;
                        }
                    }
                }
                // New rows go after everything already in the list, so they land under the paired
                // header.
                for(BluetoothDevice b : devices) {
                    items.add(new DeviceEntry(DeviceEntry.TYPE_PAIRED, b));
                }
            }
        }

        // Runs outside the lock, and also when the set was empty.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getPairedCount() {
        int paired = 0;
        for(int i = 0; i < items.size(); i++)
            if(items.get(i).type == DeviceEntry.TYPE_PAIRED)
                paired++;
        return paired;
    }

    public int getNotPairedCount() {
        int notPaired = 0;
        for(int i = 0; i < items.size(); i++)
            if(items.get(i).type == DeviceEntry.TYPE_NOT_PAIRED)
                notPaired++;
        return notPaired;
    }


    /**
     * Removes every unpaired device row and, if no placeholder row exists, reinserts one at index
     * 1 under the unpaired header, returning that section to its starting shape. Unlike the other
     * methods that change the list, this one does not take the lock.
     */
    public void refreshHeaders() {

        boolean headerMissing = true;
        for(int i = 0; i < items.size(); i++) {
            if(items.get(i).type == DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES)
                headerMissing = false;
            // Uses the same step-back as addPairedDevices, so adjacent unpaired rows are all
            // removed.
            if(items.get(i).type == DeviceEntry.TYPE_NOT_PAIRED) {
                items.remove(i);
                if(i > 0)
                    i--;
            }
        }

        if(headerMissing)
            items.add(1, new DeviceEntry(DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES, null));

        notifyDataSetChanged();
    }

    /**
     * Handles one discovery result. An unbonded device is added only once, keyed by address, at
     * the top of the unpaired section and marked highlighted. Any other bond state only highlights
     * the matching paired row, and nothing is added if no such row exists.
     */
    public void onDeviceFound(BluetoothDevice device) {

        synchronized (lock) {
            if(device.getBondState() == BluetoothDevice.BOND_NONE) {

                for(int i = 0; i < items.size(); i++){
                    // Any row that holds a device counts here, so a device already listed as
                    // paired is not added again.
                    if(items.get(i).device != null && items.get(i).device.getAddress().compareTo(device.getAddress()) == 0) {
                        return;
                    }
                }

                // The placeholder is removed when the first unpaired device arrives; later calls
                // find nothing to remove.
                for(int i = 0; i < items.size(); i++) {
                    if(items.get(i).type == DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES) {
                        items.remove(i);
                        break;
                    }
                }

                DeviceEntry de = new DeviceEntry(DeviceEntry.TYPE_NOT_PAIRED, device);
                // After the placeholder is gone, index 1 is directly under the unpaired header, so
                // the newest device appears first in that section.
                items.add(1, de);
                items.get(1).highlighted = true;
            } else {
                for(int i = 0; i < items.size(); i++) {
                    if(items.get(i).type == DeviceEntry.TYPE_PAIRED) {
                        if(device.getAddress().equals(items.get(i).device.getAddress())) {
                            items.get(i).highlighted = true;
                            break;
                        }
                    }
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears only paired rows; highlights on unpaired rows stay set until refreshHeaders removes
     * those rows.
     */
    public void clearHighlights() {
        synchronized (lock) {
            for(int i = 0; i < items.size(); i++)  {
                if(items.get(i).type == DeviceEntry.TYPE_PAIRED) {
                    items.get(i).highlighted = false;
                }
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Returns null instead of throwing for positions outside the list.
     */
    public DeviceEntry getEntry(int position) {
        if(position < 0 || position > items.size() - 1)
            return null;
        return items.get(position);
    }

    /**
     * The two section headers cannot be clicked. Device rows and the placeholder row can, so click
     * handlers must check the entry type.
     */
    @Override
    public boolean isEnabled(int position) {
        return items.get(position).type != DeviceEntry.TYPE_HEADER_NOT_PAIRED && items.get(position).type != DeviceEntry.TYPE_HEADER_PAIRED;
    }

    /**
     * Stored as the row view's tag. viewType records the entry type the view was built for, so
     * getView can tell whether the view can be recycled.
     */
    static class ViewHolder {
        int viewType;
    }

    static class HeaderHolder extends ViewHolder {
        TextView title;
    }

    static class RowHolder extends ViewHolder {
        TextView address;
        TextView name;
        ImageView liveIcon;
    }

    @Override
    public View getView(int position, View rowView, ViewGroup parent) {

        synchronized (lock) {

            DeviceEntry d = items.get(position);
            switch (d.type) {
                case DeviceEntry.TYPE_NOT_PAIRED:
                case DeviceEntry.TYPE_PAIRED: {
                    // A recycled view is reused only if it was built for this exact type. A view
                    // built for TYPE_PAIRED is inflated again for TYPE_NOT_PAIRED even though both
                    // use the same layout.
                    if (rowView == null ||
                            rowView.getTag() == null ||
                            ((ViewHolder) rowView.getTag()).viewType != d.type) {
                        LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.rowlay, null);
                        RowHolder rh = new RowHolder();
                        rh.name = rowView.findViewById(R.id.textview_ssid);
                        rh.address = rowView.findViewById(R.id.textview_securetype);
                        rh.liveIcon = rowView.findViewById(R.id.imageview_signal);
                        rh.viewType = d.type;
                        rowView.setTag(rh);
                    }

                    BluetoothDevice b = d.device;
                    // A row without a device keeps whatever text the recycled view already had.
                    if (b != null) {
                        RowHolder vh = (RowHolder) rowView.getTag();
                        vh.name.setText(b.getName());
                        vh.address.setText(b.getAddress());
                        // The else branch is needed because a recycled view may still carry the
                        // icon from a highlighted row.
                        if (d.highlighted)
                            vh.liveIcon.setBackgroundDrawable(resources.getDrawable(R.drawable.live));
                        else
                            vh.liveIcon.setBackgroundDrawable(null);
                    }
                    break;
                }
                case DeviceEntry.TYPE_HEADER_NOT_PAIRED:
                case DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES:
                case DeviceEntry.TYPE_HEADER_PAIRED: {
                    if (rowView == null ||
                            rowView.getTag() == null ||
                            ((ViewHolder) rowView.getTag()).viewType != d.type) {
                        LayoutInflater inflater = (LayoutInflater) getContext()
                                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                        rowView = inflater.inflate(R.layout.headerlayut, null);
                        HeaderHolder hh = new HeaderHolder();
                        hh.title = rowView.findViewById(R.id.tx_header);
                        hh.viewType = d.type;
                        rowView.setTag(hh);
                    }

                    HeaderHolder vh = (HeaderHolder) rowView.getTag();
                    switch (d.type) {
                        // Only the placeholder gets a transparent background and padding. Views
                        // are rebuilt when types differ, so these settings never carry over to the
                        // other headers.
                        case DeviceEntry.TYPE_HEADER_NO_NEW_DEVICES:
                            vh.title.setText(R.string.nonotpairedevices);
                            vh.title.setBackgroundColor(Color.TRANSPARENT);
                            vh.title.setPadding(0, 10, 0, 10);
                            break;
                        case DeviceEntry.TYPE_HEADER_NOT_PAIRED:
                            vh.title.setText(R.string.devicenotpaired);
                            break;
                        case DeviceEntry.TYPE_HEADER_PAIRED:
                            vh.title.setText(R.string.devicepaired);
                            break;
                        default:
                            break;
                    }
                    break;
                }
                default:
                    break;
            }
            return rowView;
        }
    }
}
