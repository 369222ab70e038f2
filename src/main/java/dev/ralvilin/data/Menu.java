/*
 * Holds one menu entry: its label text, optional icon, and the callback to run when it is picked.
 * The constructor sets all three, and each can be replaced later through its setter.
 */
package dev.ralvilin.data;

import android.graphics.drawable.Drawable;

import dev.ralvilin.callback.MenuSelectedCallback;

public class Menu {

    private Drawable menuDrawableIcon  = null;
    private String menuText = null;
    private MenuSelectedCallback menuSelectedCallback = null;

    /**
     * The parameter order is text, icon, callback, which differs from the field order above, so
     * callers must pass the label first.
     */
    public Menu(String menuText, Drawable menuDrawableIcon, MenuSelectedCallback menuSelectedCallback) {
        this.menuDrawableIcon = menuDrawableIcon;
        this.menuText = menuText;
        this.menuSelectedCallback = menuSelectedCallback;
    }

    public Drawable getMenuDrawableIcon() {
        return menuDrawableIcon;
    }

    public void setMenuDrawableIcon(Drawable menuDrawableIcon) {
        this.menuDrawableIcon = menuDrawableIcon;
    }

    public String getMenuText() {
        return menuText;
    }

    public void setMenuText(String menuText) {
        this.menuText = menuText;
    }

    public MenuSelectedCallback getMenuSelectedCallback() {
        return menuSelectedCallback;
    }

    public void setMenuSelectedCallback(MenuSelectedCallback menuSelectedCallback) {
        this.menuSelectedCallback = menuSelectedCallback;
    }
}
