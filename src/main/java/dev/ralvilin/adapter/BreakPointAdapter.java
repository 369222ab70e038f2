/*
 * Shows a list of direction points in a RecyclerView, each row with a numbered address and a
 * check-in icon. Tapping a row asks for confirmation and then opens map directions from the
 * device's current location to that point's coordinates. The view holder looks up its child views
 * once per inflated row. onBindViewHolder attaches a new click listener on every bind, so a
 * recycled row always acts on the entry it currently shows.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.api.model.PacJobDirectionList;
import dev.ralvilin.common.activity.BaseActivity;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.common.util.DialogUtils;
import dev.ralvilin.plugin.googlemap.GoogleMapManager;
import dev.ralvilin.plugin.gpstracker.LocationTracker;

import java.util.ArrayList;
import java.util.List;

public class BreakPointAdapter extends RecyclerView.Adapter<BreakPointAdapter.BreakpointViewHolder> {
    private Activity activity;
    private List<PacJobDirectionList> pacJobDirectionLists = new ArrayList<>();

    public BreakPointAdapter(Activity activity, List<PacJobDirectionList> pacJobDirectionLists) {
        this.activity = activity;
        this.pacJobDirectionLists = pacJobDirectionLists;
    }

    @Override
    public BreakpointViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rootView = inflater.inflate(R.layout.adapter_breakpoint, parent, false);
        BreakpointViewHolder viewHolder = new BreakpointViewHolder(rootView);
        return viewHolder;
    }

    @Override
    public int getItemCount() {
        return pacJobDirectionLists.size();
    }

    public PacJobDirectionList getItem(int position) {
        return pacJobDirectionLists.get(position);
    }

    @Override
    public void onBindViewHolder(BreakpointViewHolder holder, int position) {
        PacJobDirectionList pacJobDirectionList = getItem(position);
        String address;

        // TextUtils.isEmpty treats null and "" alike, so a missing address falls back to the raw
        // LatLng string.
        if (!TextUtils.isEmpty(pacJobDirectionList.getDirectionAddress()))
            address = pacJobDirectionList.getDirectionAddress();
        else
            address = pacJobDirectionList.getDirectionLatLng();

        // Numbering is 1-based and follows list position, not any field of the entry: position 0
        // with address "A" shows "1. A".
        address = (position + 1) + ". " + address;

        holder.tvBreakpoint.setText(address);

        // set checkIn
        if (pacJobDirectionList.getDirectionCheckIn() == 1)
            holder.iconCheckIn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_circle_check_green));
        else
            holder.iconCheckIn.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_clock_gray));

        // set event click
        holder.parentView.setOnClickListener(new OnBreakPointClickListeners(activity, pacJobDirectionList));
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so an entry's id changes whenever the list is reordered.
        return position;
    }

    class BreakpointViewHolder extends RecyclerView.ViewHolder {
        View parentView;
        TextView tvBreakpoint;
        ImageView iconCheckIn;

        public BreakpointViewHolder(View itemView) {
            super(itemView);
            itemView.setClickable(true);

            parentView = itemView;
            tvBreakpoint = (TextView) itemView.findViewById(R.id.breakpoint);
            iconCheckIn = (ImageView) itemView.findViewById(R.id.iconCheckIn);
        }
    }

    /**
     * Holds the entry captured at bind time, so a tap uses that entry even after the holder is
     * rebound.
     */
    class OnBreakPointClickListeners extends OnOneClickListener {
        private PacJobDirectionList directionList;
        private Activity activity;

        public OnBreakPointClickListeners(Activity activity, PacJobDirectionList directionList) {
            this.activity = activity;
            this.directionList = directionList;
        }

        @Override
        public void onOneClick(View target) {
            // If there is no location tracker or the entry is null, nothing happens and no dialog
            // is shown.
            LocationTracker gpsTracker = BaseActivity.getLocationTracker();
            if (BeanUtils.isNotNull(gpsTracker) && BeanUtils.isNotNull(directionList)) {
                // Both values are read when the row is tapped, before the dialog opens, so
                // confirming uses the location from the moment of the tap. They are final so the
                // anonymous handlers can capture them.
                final String lastLocation = gpsTracker.getLocation();
                final String dest = directionList.getDirectionLatLng();

                DialogUtils.showConfirmDialog(activity, activity.getString(R.string.confirm_get_breakpoint_direction),
                        new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int option) {
                                GoogleMapManager.launchGoogleMapAppWithDirection(activity, lastLocation, dest);
                            }
                        }, new DialogUtils.OnOneClickListener() {
                            @Override
                            public void onOneClick(DialogInterface dialog, int option) {
                                // The "no" choice only closes the dialog and launches nothing.
                                dialog.dismiss();
                            }
                        }, activity.getString(R.string.yes), activity.getString(R.string.no));
            }
        }
    }
}
