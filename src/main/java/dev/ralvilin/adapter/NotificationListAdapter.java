/*
 * Shows a list of notification records in a RecyclerView, one card per record inflated from
 * adapter_notification. For each position, onBindViewHolder reads the record, fills in its title
 * and detail text, picks a background from its opened state and an icon from its type, and
 * attaches a click listener that carries that position. A click sends the index back to the
 * OnItemClickListener given to the constructor. The adapter keeps the caller's list by reference,
 * and getItemCount and getItem both read it, so any change to the list must be followed by
 * notifying the adapter.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.listeners.OnItemClickListener;
import dev.ralvilin.common.listeners.OnOneClickListener;
import dev.ralvilin.data.NotificationData;
import dev.ralvilin.manager.UserManager;

import java.util.ArrayList;
import java.util.List;

public class NotificationListAdapter extends RecyclerView.Adapter<NotificationListAdapter.NotificationListViewHolder> {

    private LayoutInflater inflater;
    private UserManager userManager;
    private OnItemClickListener onClickListener;
    private List<NotificationData> notificationDataList = new ArrayList<>();
    private Activity activity;

    /**
     * The list is stored as given rather than copied, so the caller and the adapter share one
     * list.
     */
    public NotificationListAdapter(Activity activity, List<NotificationData> notificationDataList, OnItemClickListener onClickListener) {
        this.activity = activity;
        this.notificationDataList = notificationDataList;
        this.onClickListener = onClickListener;
        this.userManager = UserManager.getInstance();

        //init layout inflater
        if (this.inflater == null)
            this.inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Inflates with the parent's context and passes false, so the RecyclerView attaches the row
     * itself.
     */
    @Override
    public NotificationListAdapter.NotificationListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // create a new view
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.adapter_notification, parent, false);

        // set view to holder
        NotificationListViewHolder vh = new NotificationListViewHolder(view);
        return vh;
    }

    @Override
    public void onBindViewHolder(NotificationListViewHolder holder, int position) {

        // get notification data
        NotificationData notificationData = getItem(position);

        // set data to view
        holder.card.setOnClickListener(new OnCardSelectedListener(position));

        // Only unopened items (isOpened == 0) get the highlighted background; opened ones get the
        // plain one back, so a recycled holder does not keep another item's highlight.
        if(notificationData.getIsOpened() == NotificationData.NOT_OPEN) {
            holder.container.setBackground(activity.getResources().getDrawable(R.drawable.background_theme_light_line_bottom_theme));
        } else {
            holder.container.setBackground(activity.getResources().getDrawable(R.drawable.background_line_bottom_theme));
        }
        holder.notificationTitle.setText(notificationData.getTitle());
        holder.notificationBody.setText(notificationData.getDetail());

        // set icon
        switch (notificationData.getType()) {
            // Vehicle, job and report types each get their own icon, and any other type value
            // falls to the info icon in default.
            case NotificationData.NOTIFICATION_TYPE_VEHICLE:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_car_dark_gray));
                break;
            case NotificationData.NOTIFICATION_TYPE_PACJOB:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_document_dark_gray));
                break;
            case NotificationData.NOTIFICATION_TYPE_REPORT:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_stick_graph_dark_gray));
                break;
            default:
                holder.notificationIcon.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_action_info_outline_dark_gray));
        }
    }

    public List<NotificationData> getNotificationDataList() {
        return notificationDataList;
    }

    /**
     * Only swaps the reference, so the caller must notify the adapter for the rows to update.
     */
    public void setNotificationDataList(List<NotificationData> notificationDataList) {
        this.notificationDataList = notificationDataList;
    }

    /**
     * Uses List.get, so a position outside 0 to size minus one throws IndexOutOfBoundsException.
     */
    public NotificationData getItem(int pos) {
        return notificationDataList.get(pos);
    }

    @Override
    public int getItemCount() {
        return notificationDataList.size();
    }

    class OnCardSelectedListener extends OnOneClickListener {

        int pos;

        public OnCardSelectedListener(int pos) {
            this.pos = pos;
        }

        @Override
        public void onOneClick(View v) {
            // Hands only the stored index to the outer listener, which has to resolve it against
            // the list itself.
            onClickListener.onClick(pos);
        }
    }

    class NotificationListViewHolder extends RecyclerView.ViewHolder {

        View card;
        ImageView notificationIcon;
        TextView notificationTitle;
        TextView notificationBody;
        LinearLayout container;

        public NotificationListViewHolder(View v) {
            super(v);

            // The card is the inflated root itself, so the click area covers the whole row.
            card = v;
            notificationIcon = (ImageView) v.findViewById(R.id.notificationIcon);
            notificationTitle = (TextView) v.findViewById(R.id.notificationTitle);
            notificationBody = (TextView) v.findViewById(R.id.notificationBody);

            // The container carries the background that marks whether the notification has been
            // opened.
            container = (LinearLayout) v.findViewById(R.id.container);
        }
    }
}
