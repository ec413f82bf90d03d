/*
 * ListView adapter that lists BLE devices with their name, PID and connection state as text. Row
 * views are reused through a ViewHolder kept in each view's tag. A null list gives zero rows, and
 * each item id is its position.
 */
package com.lannorix.jillianmichaels.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalriro.trampoline.ble.bleserver.MyBleDevice;
import com.evsatec.galloway.R;

import java.util.ArrayList;

public class DeviceConnectionUI_Adapter extends  BaseAdapter {

    private LayoutInflater inflater;
    private ArrayList<MyBleDevice> deviceList;

    public DeviceConnectionUI_Adapter(ArrayList<MyBleDevice> data, Context context) {
        this.deviceList = data;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return deviceList != null ? deviceList.size() : 0;
    }

    @Override
    public MyBleDevice getItem(int position) {
        // Null is returned only when the list itself is null; an out-of-range position still
        // throws from the list.
        return deviceList != null ? deviceList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        MyBleDevice item = getItem(position);
        // A null item skips binding and returns convertView unchanged.
        if(item == null){
            return convertView;
        }

        ViewHolder holder = null;
        if(convertView == null){
            holder = new ViewHolder();
            // Inflated with no parent, so layout params on the row layout's root are not applied.
            convertView = inflater.inflate(R.layout.adapter_device_item, null);
            holder.title = (TextView) convertView.findViewById(R.id.deviceName);
            holder.uuid = (TextView) convertView.findViewById(R.id.deviceUuid);
            holder.connectionState = (TextView) convertView.findViewById(R.id.connection_state);
            convertView.setTag(holder);
        }else{
            // Only rows inflated above carry a ViewHolder tag, so this cast relies on convertView
            // coming from this adapter.
            holder = (ViewHolder) convertView.getTag();
        }

        // A BLE device can report a null name; TextView shows null text as empty.
        holder.title.setText(item.getDevice().getName());
        holder.uuid.setText(item.getPID());
        // Each of the three states gets its own fixed label.
        switch (item.getConnectionState()){
            case CONNECTED:
                holder.connectionState.setText("connected");
                break;
            case CONNECTING:
                holder.connectionState.setText("connecting....");
                break;
            case NOT_CONNECTED:
                holder.connectionState.setText("not connected");
                break;
        }


        return convertView;
    }

    /**
     * Caches the three text views, so a recycled row is bound without calling findViewById again.
     */
    private static class ViewHolder {
        private TextView title;
        private TextView uuid;
        private TextView connectionState;
    }
}
