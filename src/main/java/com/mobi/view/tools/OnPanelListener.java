/*
 * SlidingPanel.toggle calls this after each change, with the new state already applied.
 */
package com.mobi.view.tools;

public interface OnPanelListener {

    void onPanelOpened(SlidingPanel panel);

    void onPanelClosed(SlidingPanel panel);
}
