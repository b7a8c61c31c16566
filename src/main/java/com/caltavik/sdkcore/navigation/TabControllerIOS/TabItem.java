/*
 * Holds one tab's title, icon resource, colors and visibility flags for TabHost to bind. A title
 * is shown only when hasTitle is set, and an icon only when hasIcon is set. TabHost treats every
 * color field left at 0 as unset and falls back to the layout or theme color.
 */
package com.caltavik.sdkcore.navigation.TabControllerIOS;

/**
 * Storage unit for the attributes of a tab.
 */

public class TabItem {
    private String title;
    private int resourceID;
    private int titleColor;
    private int titleSelectedColor;
    private int iconTint;
    private int iconSelectedColor;
    private int indicatorColor;
    private boolean hasTitle;
    private boolean hasIcon;
    private boolean hasIndicator;
    private boolean unselectedFaded;

    /**
     * hasTitle is set only for a non-null title and hasIcon only for a non-zero resource id, so
     * passing null or 0 hides that part of the tab.
     */
    public TabItem(String title, int resourceID, boolean hasIndicator) {
        if (title != null) {
            this.title = title;
            hasTitle = true;
        }
        if (resourceID != 0) {
            this.resourceID = resourceID;
            hasIcon = true;
        }
        this.hasIndicator = hasIndicator;
    }

    public int getIconSelectedColor() {
        return iconSelectedColor;
    }

    public int getIconTint() {
        return iconTint;
    }

    public int getIndicatorColor() {
        return indicatorColor;
    }

    public int getResourceID() {
        return resourceID;
    }

    public String getTitle() {
        return title;
    }

    public int getTitleColor() {
        return titleColor;
    }

    public int getTitleSelectedColor() {
        return titleSelectedColor;
    }

    public boolean hasIcon() {
        return hasIcon;
    }

    public boolean hasIndicator() {
        return hasIndicator;
    }

    public boolean hasTitle() {
        return hasTitle;
    }

    /**
     * The isHas getters return the same flags as hasIcon, hasIndicator and hasTitle.
     */
    public boolean isHasIcon() {
        return hasIcon;
    }

    public boolean isHasIndicator() {
        return hasIndicator;
    }

    public boolean isHasTitle() {
        return hasTitle;
    }

    public boolean isUnselectedFaded() {
        return unselectedFaded;
    }

    public void setHasIcon(boolean hasIcon) {
        this.hasIcon = hasIcon;
    }

    public void setHasIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
    }

    public void setHasTitle(boolean hasTitle) {
        this.hasTitle = hasTitle;
    }

    public void setIconSelectedColor(int iconSelectedColor) {
        this.iconSelectedColor = iconSelectedColor;
    }

    public void setIconTint(int iconTint) {
        this.iconTint = iconTint;
    }

    public void setIndicatorColor(int indicatorColor) {
        this.indicatorColor = indicatorColor;
    }

    /**
     * Does not change hasIcon, so an item built with resource 0 stays iconless until
     * setHasIcon(true) is called.
     */
    public void setResourceID(int resourceID) {
        this.resourceID = resourceID;
    }

    /**
     * Does not change hasTitle; TabHost still uses this title when finding the longest title, even
     * if the title is not shown.
     */
    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }

    public void setTitleSelectedColor(int titleSelectedColor) {
        this.titleSelectedColor = titleSelectedColor;
    }

    public void setUnselectedFaded(boolean unselectedFaded) {
        this.unselectedFaded = unselectedFaded;
    }
}
