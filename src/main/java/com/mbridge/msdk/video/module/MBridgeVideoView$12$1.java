/*
 * Handles a click on the outer MBridgeVideoView by tagging its source as 1 for a TextView or 2
 * otherwise, then picking an action by reward template mode.
 */
package com.mbridge.msdk.video.module;

import android.view.View;
import android.widget.TextView;

import com.mbridge.msdk.widget.a_2;

final class MBridgeVideoView$12$1 extends a_2 {
	final MBridgeVideoView$12 parent;
	
	MBridgeVideoView$12$1(final MBridgeVideoView$12 outer) {
		super();
		parent = outer;
	}
	
	protected final void onNoDoubleClick(final View view) {
		// A null view fails instanceof, so it also sets source 2.
		if (view instanceof TextView) {
			parent.this$0.b.setTriggerClickSource(1);
		}
		else {
			parent.this$0.b.setTriggerClickSource(2);
		}
		// Only mode 902 takes the access$6300 path; a null mode, like any other value, falls
		// through to "video_play_click".
		if (parent.this$0.b.getRewardTemplateMode() != null && parent.this$0.b.getRewardTemplateMode().f() == 902) {
			MBridgeVideoView.access$6300(parent.this$0);
		}
		else {
			MBridgeVideoView.access$6200(parent.this$0, "video_play_click");
		}
	}
}
