package dev.ralvilin.common.listeners;

import android.view.View;

/**
 * View click listener that drops a click arriving while onOneClick is still running, the view
 * twin of DialogUtils.OnOneClickListener.
 */
public abstract class OnOneClickListener implements View.OnClickListener {
    private boolean isViewClicked = false;

    @Override
    public void onClick(View view) {
        // Reached only when onOneClick calls back into this listener before it returns.
        if (isViewClicked) {
            return;
        }
        try {
            isViewClicked = true;
            onOneClick(view);
        } catch (Exception e) {
            // Swallowed and logged; finally clears the flag either way.
            e.printStackTrace();
        } finally {
            isViewClicked = false;
        }
    }

    public abstract void onOneClick(View view);
}
