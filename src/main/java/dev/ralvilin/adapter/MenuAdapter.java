/*
 * Supplies a list of Menu items to a list-style adapter view, with each row from adapter_menu
 * showing the item's text and icon. Rows are reused through convertView, and the child views are
 * kept in a ViewHolder stored in each row's tag, so they are looked up only when a row is first
 * inflated. Item ids are simply the positions.
 */
package dev.ralvilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dev.ralvilin.R;
import dev.ralvilin.common.util.BeanUtils;
import dev.ralvilin.data.Menu;

import java.util.List;

public class MenuAdapter extends BaseAdapter {
    private Activity activity;
    private List<Menu> menuList;
    private LayoutInflater inflater;
    private ViewHolder holder;

    public MenuAdapter(Activity activity, List<Menu> menuList) {
        this.activity = activity;
        this.menuList = menuList;

        // inflater is always null at this point, so the inflater is fetched once for each adapter.
        if (inflater == null) {
            inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }
    }

    @Override
    public int getCount() {
        return menuList.size();
    }

    @Override
    public Menu getItem(int position) {
        return menuList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View rootView = convertView;

        // Only a brand-new row is inflated and given a holder; a recycled row gets its holder back
        // from its tag.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.adapter_menu, parent, false);

            holder = new ViewHolder();
            holder.menuText = (TextView) rootView.findViewById(R.id.menuText);
            holder.menuIcon = (ImageView) rootView.findViewById(R.id.menuIcon);

            rootView.setTag(holder);
        } else {
            holder = (ViewHolder) rootView.getTag();
        }

        Menu menu = getItem(i);

        // A null menu or null text leaves the row unchanged, so a recycled row keeps the text and
        // icon of whatever item it showed before.
        if (BeanUtils.isNotNull(menu) && BeanUtils.isNotNull(menu.getMenuText())) {
            holder.menuText.setText(menu.getMenuText());
            holder.menuIcon.setImageDrawable(menu.getMenuDrawableIcon());
        }

        return rootView;
    }

    private class ViewHolder {
        TextView menuText;
        ImageView menuIcon;
    }
}
