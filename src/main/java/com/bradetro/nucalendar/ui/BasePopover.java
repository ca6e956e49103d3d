/*
 * Base for popup windows shown centred over a parent view. A subclass supplies the content view
 * and may override the size, focus, touch, outside-touch and background hooks, which showPopover
 * reads only when it builds a new PopupWindow. The popWindow field marks whether a window is
 * showing: it is set on show and cleared on both close paths. The optional listener hears
 * onPopoverClosed after each close.
 */
package com.bradetro.nucalendar.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bradetro.nucalendar.R;

import util.Util;

public abstract class BasePopover {
    protected final int CELL_HEIGHT_DP = 44;

    protected Activity activity;
    protected PopoverListener listener;
    protected LayoutInflater layoutInflater;

    private PopupWindow popWindow;

    class ViewHolder {
        TextView label;
    }

    public BasePopover(Activity activity, PopoverListener listener) {
        this.activity = activity;
        this.listener = listener;

        layoutInflater = LayoutInflater.from(activity);
    }

    // Override functions

    protected abstract View getView();

    /**
     * The width is the display width in pixels minus Util.getPixels(activity, 20), which leaves a
     * margin around the centred window.
     */
    protected int getWidth() {
        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        return size.x - Util.getPixels(activity, 20);
    }

    protected int getHeight() {
        return ViewGroup.LayoutParams.WRAP_CONTENT;
    }

    protected boolean isFocusable() {
        return true;
    }

    protected boolean isTouchable() {
        return true;
    }

    protected boolean isCancellable() {
        return true;
    }

    protected Drawable getBackgroundDrawable() {
        final Resources resources = activity.getResources();
        return resources.getDrawable(android.R.drawable.dialog_holo_light_frame);
    }

    public void showPopover(View parentView) {
        // A call made while a window is already showing does nothing, so the hooks are not read
        // again and no second window is stacked.
        if (popWindow == null) {
            popWindow = new PopupWindow(getView(), getWidth(), getHeight(), isFocusable());
            popWindow.setBackgroundDrawable(getBackgroundDrawable());
            popWindow.setOutsideTouchable(isCancellable());
            popWindow.setTouchable(isTouchable());
            popWindow.setAnimationStyle(R.style.PopoverAnimation);
            popWindow.showAtLocation(parentView, Gravity.CENTER, 0, 0);
            // This path runs when the window closes on its own, for example by an outside touch
            // when isCancellable is true. Clearing popWindow lets the next showPopover build a
            // fresh window with a fresh getView().
            popWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    popWindow = null;
                    if (listener != null) {
                        listener.onPopoverClosed(BasePopover.this);
                    }
                }
            });
        }
    }

    /**
     * Call only while a window is showing, since popWindow is used without a null check. The
     * listener is optional, and is told once: the window's own dismiss listener is dropped first.
     */
    public void dismiss() {
        popWindow.setOnDismissListener(null);
        popWindow.dismiss();
        popWindow = null;
        if (listener != null) {
            listener.onPopoverClosed(BasePopover.this);
        }
    }
}
