/*
 * Provides zones to a list-style adapter view for a choice dialog. Each row shows the zone's order
 * followed by a dot, its name or, if the name is empty, its detail, and a receive/send tag. Rows
 * are reused through convertView, with a ViewHolder stored in each row view's tag so child views
 * are looked up only when a row is first inflated.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobZone;
import dev.ralvilin.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationChoiceAdapter extends BaseAdapter {
    private Activity activity;
    private List<PacJobZone> pacJobZoneList = new ArrayList<>();
    private LayoutInflater inflater;

    /**
     * This single field is reassigned at the start of every getView call, so it only ever refers
     * to the holder of the row currently being bound.
     */
    private ViewHolder holder;

    public LocationChoiceAdapter(Activity activity, List<PacJobZone> pacJobZoneList) {
        this.activity = activity;

        // When BeanUtils.isNotEmpty rejects the given list, the field keeps its initial empty
        // ArrayList, so getCount returns 0 instead of failing.
        if (BeanUtils.isNotEmpty(pacJobZoneList))
            this.pacJobZoneList = pacJobZoneList;

        // inflater has no value yet when the constructor runs, so this branch always runs and
        // fetches the inflater once per adapter.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return pacJobZoneList.size();
    }

    @Override
    public PacJobZone getItem(int position) {
        return pacJobZoneList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The zone id is used as the item id, so a selection callback can pass it on directly.
        return pacJobZoneList.get(i).getZoneId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rootView = convertView;
        // A recycled row already has its holder in its tag; only a new row is inflated and has its
        // child views looked up.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.adapter_location_choice_dialog, parent, false);

            holder = new ViewHolder();
            holder.itemText = (TextView) rootView.findViewById(R.id.itemText);
            holder.itemTextType = (TextView) rootView.findViewById(R.id.itemTextType);
            holder.itemTextOrder = (TextView) rootView.findViewById(R.id.itemTextOrder);

            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        PacJobZone pacJobZone = pacJobZoneList.get(position);

        // The order field plus a dot: order 3 shows "3.".
        holder.itemTextOrder.setText(Integer.toString(pacJobZone.getZoneListOrder()) + ".");
        // TextUtils.isEmpty covers both null and "", and in either case the zone detail is shown
        // instead of the name.
        holder.itemText.setText(!TextUtils.isEmpty(pacJobZone.getZoneName()) ? pacJobZone.getZoneName() : pacJobZone.getZoneDetail());

        // Uses the same type mapping as the location list: 0 is receive, 1 is send, any other
        // value shows "-".
        switch (pacJobZone.getZoneType()) {
            case 0:
                holder.itemTextType.setText(activity.getString(R.string.title_receive));
                holder.itemTextType.setBackgroundColor(activity.getResources().getColor(R.color.pacjob_status_wait_receive));
                holder.itemTextType.setTextColor(activity.getResources().getColor(android.R.color.white));
                break;
            case 1:
                holder.itemTextType.setText(activity.getString(R.string.title_send));
                holder.itemTextType.setBackgroundColor(activity.getResources().getColor(R.color.pacjob_status_wait_shipping));
                holder.itemTextType.setTextColor(activity.getResources().getColor(android.R.color.black));
                break;
            default:
                holder.itemTextType.setText("-");
                holder.itemTextType.setBackgroundColor(activity.getResources().getColor(android.R.color.white));
                holder.itemTextType.setTextColor(activity.getResources().getColor(android.R.color.black));
                break;
        }
        return rootView;
    }

    private class ViewHolder {
        TextView itemText;
        TextView itemTextType;
        TextView itemTextOrder;
    }
}
