/*
 * Supplies a list of Asset objects to an adapter view such as a spinner, with each row being a
 * plain TextView that shows the asset name. Item ids are the assets' own ids, not positions.
 * getPositionById and getAssetIdByPosition convert between a row position and an asset id in
 * either direction.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.Asset;

import java.util.ArrayList;
import java.util.List;

public class AssetSpinnerAdapter extends BaseAdapter {
    private List<Asset> assetList = new ArrayList<>();
    public List<TextView> textViewList = new ArrayList<>();
    public ViewGroup.LayoutParams layoutParams;
    private LayoutInflater inflater;
    private Activity activity;

    public AssetSpinnerAdapter(Activity activity, List<Asset> assetList) {
        this.activity = activity;
        this.assetList = assetList;
    }

    public int getCount() {
        return assetList.size();
    }

    public Asset getItem(int position) {
        return assetList.get(position);
    }

    public long getItemId(int position) {
        // Returns the asset id rather than the position, so callers get the same id for an asset
        // wherever it sits in the list.
        return assetList.get(position).getAssetId();
    }

    /**
     * Scans from index 0 and returns the first match, so a duplicate id resolves to its earliest
     * position: for ids [7, 9, 9], asking for 9 gives 1. The result is -1 for a null list, an
     * empty list or no match, and null entries are skipped.
     */
    public int getPositionById(int assetId){
        int position = -1;
        if(assetList != null && assetList.size() > 0){
            for(int index = 0; index < assetList.size(); index++)
                if(assetList.get(index) != null
                        && assetList.get(index).getAssetId() == assetId) {
                    position = index;
                    break;
                }
        }

        return position;
    }

    public int getAssetIdByPosition(int position){
        return assetList.get(position).getAssetId();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        Asset asset = getItem(position);

        // A new TextView is built on every call and convertView is never reused, so each row the
        // spinner asks for gets a fresh view.
        TextView textView = new TextView(activity);
        textView.setText(asset.getAssetName());
        textView.setBackground(activity.getResources().getDrawable(R.drawable.background_line_bottom_theme));
        textView.setPadding(20, 10, 20, 10);
        return textView;
    }
}
