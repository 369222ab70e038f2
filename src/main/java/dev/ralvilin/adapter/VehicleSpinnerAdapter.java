/*
 * Backs a spinner of vehicles with two structures kept in step: a map from object id to vehicle
 * for lookup, and an insertion-ordered set of the same ids that turns a list position into an id.
 * Each add, remove and clear changes both and then calls notifyDataSetChanged, so getCount (the
 * map size) and positions (the set order) agree. The constructor can put a synthetic "all" entry
 * with id 0 before the given map. getView resolves a position through the ordered ids and draws
 * each row as a new centered TextView.
 */
package dev.ralvilin.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.Vehicle;
import dev.ralvilin.common.util.BeanUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

public class VehicleSpinnerAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;

    // NOTE: keyList is using for ordering vehicle
    private LinkedHashSet<Integer> keyList = new LinkedHashSet<>();
    /**
     * Keyed by vehicle object id; a later vehicle with the same id replaces the earlier one here,
     * while its id keeps its first place in keyList.
     */
    private Map<Integer, Vehicle> vehicleList = new HashMap<>();
    public ViewGroup.LayoutParams layoutParams;

    public VehicleSpinnerAdapter(Context context, Map<Integer, Vehicle> itemMap, boolean includeAll) {
        this.context = context;

        // Only when includeAll is set does the constructor add the "all" entry; itemMap is added
        // either way.
        if (includeAll) {
            // NOTE: Add ALL empty item to the top of the list.
            Vehicle vehicle = new Vehicle();
            // Id 0 is this entry's key in both structures, so a vehicle with key 0 in itemMap
            // replaces it but stays at position 0.
            vehicle.setObjectId(0);
            vehicle.setObjectIMEI("ADAPTER_SELECT_ALL");
            vehicle.setObjectNumber(context.getString(R.string.title_all));
            addItem(vehicle);
        }

        addItemList(itemMap);

        this.layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        if (inflater == null) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return vehicleList.size();
    }

    @Override
    public Vehicle getItem(int position) {
        return getItemByPosition(position);
    }

    public int getItemPositionByKey(int key) {
        // Copies the ordered ids to a list on each call, so lookup is linear; an id not in the
        // adapter gives -1.
        return new ArrayList<>(keyList).indexOf(key);
    }

    public Vehicle getItemByPosition(int position) {
        List<Integer> listKey = new ArrayList<>(keyList);
        // A position past the last id gives null, which getView turns into a hidden row.
        if (listKey.size() > 0 && position <= listKey.size() - 1 && BeanUtils.isNotEmpty(listKey.get(position))) {
            return vehicleList.get(listKey.get(position));
        }
        return null;
    }

    public Vehicle getItemByKey(int key) {
        return vehicleList.get(key);
    }

    /**
     * Only replaces a vehicle already present, so order and count never change here and no refresh
     * is signalled.
     */
    public void updateItem(int key, Vehicle vehicle) {
        if (vehicleList.containsKey(key))
            vehicleList.put(key, vehicle);
    }

    public void addItemList(Map<Integer, Vehicle> vehicleList) {
        if (BeanUtils.isNotEmpty(vehicleList)) {
            this.vehicleList.putAll(vehicleList);
            // Ids are appended in the iteration order of the given map, so that map decides the
            // order after any entries already held.
            this.keyList.addAll(vehicleList.keySet());
            notifyDataSetChanged();
        }
    }

    public void addItem(Vehicle vehicle) {
        if (BeanUtils.isNotEmpty(vehicle)) {
            vehicleList.put(vehicle.getObjectId(), vehicle);
            keyList.add(vehicle.getObjectId());
            notifyDataSetChanged();
        }
    }

    public void removeItem(int key) {
        if (vehicleList.containsKey(key)) {
            int pos = new ArrayList<>(keyList).indexOf(key);
            if (pos != -1) {
                vehicleList.remove(key);
                // The int key is boxed to match Set.remove(Object), so this removes the id value,
                // not an index.
                keyList.remove(key);
            }
            notifyDataSetChanged();
        }
    }

    public void clearList() {
        vehicleList.clear();
        keyList.clear();
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Vehicle vehicle = this.getItemByPosition(position);

        // The recycled view argument is ignored; each call builds a fresh TextView.
        TextView text = new TextView(context);
        if (BeanUtils.isNotEmpty(vehicle)) {
            text.setVisibility(View.VISIBLE);
            StringBuilder strBuilder = new StringBuilder();
            if (!TextUtils.isEmpty(vehicle.getObjectNumber())) {
                strBuilder.append(vehicle.getObjectNumber());
            }
            // Example: number "AB12" and name "Van" give "AB12 [Van]"; a name alone gives "[Van]",
            // and neither gives empty text.
            if (!TextUtils.isEmpty(vehicle.getObjectName())) {
                if (strBuilder.length() > 0) strBuilder.append(" ");
                strBuilder.append("[");
                strBuilder.append(vehicle.getObjectName());
                strBuilder.append("]");
            }
            text.setText(strBuilder.toString());
            text.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            text.setBackground(context.getResources().getDrawable(R.drawable.background_line_bottom_theme));
            text.setPadding(20, 10, 20, 10);
        } else {
            text.setVisibility(View.GONE);
        }

        return text;
    }

    @Override
    public long getItemId(int position) {
        // Returns the position, not the vehicle id; use getItem to reach the vehicle and its id.
        return position;
    }
}
