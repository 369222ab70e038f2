package dev.ralvilin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * List of menu choices for an AlertDialog; each row shows the choice's title.
 */
public class ContextMenuAdapter extends ArrayAdapter<ContextMenuAdapter.MenuChoice> {

    /**
     * Uses the platform select_dialog_item row. MenuChoice has no toString, so without getView the
     * row would show the object's default text.
     */
    public ContextMenuAdapter(Context context, List<MenuChoice> menuList) {
        super(context, android.R.layout.select_dialog_item, android.R.id.text1, menuList);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // super reuses convertView and fills text1 from toString(); the title then replaces that
        // text.
        View view = super.getView(position, convertView, parent);
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(getItem(position).getTitle());
        return view;
    }

    /**
     * One menu entry: the text shown and the code the click handler switches on.
     */
    public static class MenuChoice {
        private String title;
        private int code;

        public MenuChoice(String title, int code) {
            this.title = title;
            this.code = code;
        }

        public String getTitle() {
            return title;
        }

        public int getCode() {
            return code;
        }
    }
}
