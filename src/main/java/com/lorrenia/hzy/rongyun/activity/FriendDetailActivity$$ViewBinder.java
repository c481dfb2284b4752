/*
 * Binds FriendDetailActivity's annotated views and its click handler. bind looks up each view by
 * id in source, casts it into the matching target field, and wires startConversation to both the
 * headimg and startconvercation views. unbind sets the fields back to null.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorrenia.hzy.R;

public class FriendDetailActivity$$ViewBinder<T extends com.lorrenia.hzy.rongyun.activity.FriendDetailActivity>
    implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
	View view;
	// The description string names the field or method in the error raised when a required view is
	// missing.
	view = finder.findRequiredView(source, R.id.name, "field 'tv_name'");
	target.tv_name = finder.castView(view, R.id.name, "field 'tv_name'");
	view = finder.findRequiredView(source, R.id.headimg, "field 'headimg' and method "
	    + "'startConversation'");
	target.headimg = finder.castView(view, R.id.headimg, "field 'headimg'");
	// DebouncingOnClickListener drops rapid repeat taps. It passes the tapped view along so that
	// startConversation can tell its two sources apart by id.
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override public void doClick(View p0) {
		target.startConversation(p0);
	    }
	});
	view = finder.findRequiredView(source, R.id.phone, "field 'phone'");
	target.phone = finder.castView(view, R.id.phone, "field 'phone'");
	view = finder.findRequiredView(source, R.id.viewpager, "field 'viewPager'");
	target.viewPager = finder.castView(view, R.id.viewpager, "field 'viewPager'");
	view = finder.findRequiredView(source, R.id.checkarea, "field 'checkarea'");
	target.checkarea = finder.castView(view, R.id.checkarea, "field 'checkarea'");
	view = finder.findRequiredView(source, R.id.startconvercation, "method 'startConversation'");
	view.setOnClickListener(new DebouncingOnClickListener() {
	    @Override public void doClick(View p0) {
		target.startConversation(p0);
	    }
	});
    }

    /**
     * Only the fields are cleared; the click listeners stay on the views.
     */
    @Override public void unbind(T target) {
	target.tv_name = null;
	target.headimg = null;
	target.phone = null;
	target.viewPager = null;
	target.checkarea = null;
    }
}
