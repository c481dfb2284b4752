/*
 * A three-tab bottom bar inflated from its own layout, in which exactly one tab at a time shows
 * its highlighted icon and selected state. The first tab starts out highlighted. After
 * setOnCustomeClickListener is called, a tap on a tab first calls the matching listener method and
 * then highlights that tab through setbtnbackground.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;

public class CustomeLinearLayout extends LinearLayout {

    TextView tvactivity;
    TextView tvprint;
    TextView tvme;
    /**
     * These flags are copied onto each TextView's selected state, so after any setbtnbackground
     * call with 1, 2 or 3 exactly one of them is true.
     */
    boolean tvactivityselected;
    boolean tvprintselected;
    boolean tvmeselected;


    public CustomeLinearLayout(Context context) {
	this(context, null);
    }

    public CustomeLinearLayout(Context context, @Nullable AttributeSet attrs) {
	super(context, attrs);
	LayoutInflater.from(context).inflate(R.layout.custome_linearlayout, this);
	tvactivity = (TextView) findViewById(R.id.tv_activity);
	tvprint = (TextView) findViewById(R.id.tv_printphoto);
	tvme = (TextView) findViewById(R.id.tv_me);
	// Sets the starting state with the first tab highlighted, before any listener is attached.
	setbtnbackground(1);

    }

    /**
     * Sets the click listeners on all three tabs. The callback runs before the highlight changes,
     * and tapping a tab that is already selected still calls it.
     */
    public void setOnCustomeClickListener(final onCustomelinearClickListener onClickListener) {

	tvactivity.setOnClickListener(new OnClickListener() {
	    @Override public void onClick(View v) {
		onClickListener.ontvactivityClick();
		setbtnbackground(1);
	    }
	});
	tvprint.setOnClickListener(new OnClickListener() {
	    @Override public void onClick(View v) {
		onClickListener.ontvprintClick();

		setbtnbackground(2);
	    }
	});
	tvme.setOnClickListener(new OnClickListener() {
	    @Override public void onClick(View v) {
		onClickListener.ontvmeClick();
		setbtnbackground(3);
	    }
	});
    }

    /**
     * 1, 2 and 3 select the first, second or third tab, and callers here pass only those values;
     * for example, 2 gives the second tab its _hover icon and gives the other two their plain
     * icons.
     */
    private void setbtnbackground(int witchselected) {
	Resources resources = getContext().getResources();
	int drawable1 = -1;
	int drawable2 = -1;
	int drawable3 = -1;
	switch (witchselected) {
	    case 1:
		drawable1 = R.drawable.tab_chat_hover;
		drawable2 = R.drawable.tab_contacts;
		drawable3 = R.drawable.tab_found;
		tvactivityselected = true;
		tvprintselected = false;
		tvmeselected = false;
		break;
	    case 2:
		drawable1 = R.drawable.tab_chat;
		drawable2 = R.drawable.tab_contacts_hover;
		drawable3 = R.drawable.tab_found;
		tvactivityselected = false;
		tvprintselected = true;
		tvmeselected = false;
		break;
	    case 3:
		drawable1 = R.drawable.tab_chat;
		drawable2 = R.drawable.tab_contacts;
		drawable3 = R.drawable.tab_found_hover;
		tvactivityselected = false;
		tvprintselected = false;
		tvmeselected = true;
		break;
	}
	// Icons go in the top compound slot, so each label sits below its icon.
	tvactivity.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(drawable1), null, null);

	tvprint.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(drawable2), null, null);

	tvme.setCompoundDrawablesWithIntrinsicBounds(null, resources.getDrawable(drawable3), null, null);

	tvactivity.setSelected(tvactivityselected);
	tvprint.setSelected(tvprintselected);
	tvme.setSelected(tvmeselected);

    }

    public interface onCustomelinearClickListener {
	void ontvactivityClick();

	void ontvprintClick();

	void ontvmeClick();
    }
}
