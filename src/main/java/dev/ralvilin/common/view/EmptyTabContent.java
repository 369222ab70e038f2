/*
 * Gives a TabHost a blank View built from the stored Context for each tab, whatever the tab's tag.
 */
package dev.ralvilin.common.view;

import android.content.Context;
import android.view.View;
import android.widget.TabHost;

public class EmptyTabContent implements TabHost.TabContentFactory {

    Context mContext;

    public EmptyTabContent(Context mContext) {
        this.mContext = mContext;
    }

    @Override
    public View createTabContent(String tag) {
        return new View(mContext);
    }
}
