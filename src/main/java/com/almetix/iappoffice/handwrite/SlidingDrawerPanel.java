package com.almetix.iappoffice.handwrite;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The side panel of the signing dialog: it holds panelContent with the "show all" box and the
 * list of signers' boxes; the dialog shows it while writing and hides it while moving the page.
 */
public class SlidingDrawerPanel extends LinearLayout {

	public SlidingDrawerPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
