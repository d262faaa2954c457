/*
 * Builds a focusable popup that fills its parent in both directions on a transparent background,
 * and shows it from the root view so it sits in the anchor's window wherever the anchor is.
 */
package kr.co.lanleno.dmpcontrol.util;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A full-width popup shown at the bottom of the anchor's window.
 */
public class CustomPopupWindow extends PopupWindow {
	private final View mAnchor;

	public CustomPopupWindow(View anchor) {
		super(anchor.getContext());
		mAnchor = anchor;
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	public void show() {
		showAtLocation(mAnchor.getRootView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
