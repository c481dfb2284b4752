/*
 * Tab with four buttons that open RongIM screens: private chats with two fixed target ids, the
 * conversation list, and one discussion chat with a fixed id and title.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;

import com.lorrenia.hzy.R;

import io.rong.imkit.RongIM;

public class GroupFragment extends BaseFragment implements View.OnClickListener {

    final private static String TAG = GroupFragment.class.getSimpleName();
    private static GroupFragment instance;
    private String targetid;

    public static GroupFragment getInstance() {
	return instance == null ? new GroupFragment() : instance;
    }


    @Override public int getContentViewId() {
	return R.layout.fragment_friend;
    }

    /**
     * All four buttons send their clicks to this fragment's onClick, which tells them apart by
     * view id.
     */
    @Override protected void initViews(View convertView) {
	Button friend1 = (Button) convertView.findViewById(R.id.friend1);
	Button friend2 = (Button) convertView.findViewById(R.id.friend2);
	Button list = (Button) convertView.findViewById(R.id.list);
	Button group = (Button) convertView.findViewById(R.id.group);
	friend1.setOnClickListener(this);
	friend2.setOnClickListener(this);
	list.setOnClickListener(this);
	group.setOnClickListener(this);
	Activity activity = getActivity();
	if (activity instanceof HomeActivity) {
	    HomeActivity homeActivity = (HomeActivity) activity;
	}
    }

    /**
     * friend1 and friend2 only set targetid, and the chat opens below the switch. targetid
     * is cleared once that chat opens, so list and group clicks open only their own screens.
     */
    @Override public void onClick(View v) {
	switch (v.getId()) {
	    case R.id.friend1:
		// Each friend button maps to one hard-coded target id.
		targetid = "120";
		break;
	    case R.id.friend2:
		targetid = "110";
		break;
	    case R.id.list:
		RongIM.getInstance().startConversationList(getContext());
		break;
	    case R.id.group:
		// Opens a discussion by a fixed id, with a fixed title string.
		RongIM.getInstance()
		    .startDiscussionChat(getActivity(), "b3df6f38-9132-4cc6-98c7-82e2b3924c84", "标题");
		break;
	}
	if (RongIM.getInstance() != null && !TextUtils.isEmpty(targetid)) {
	    // The target id also serves as the chat title, so the chat header shows the id.
	    RongIM.getInstance().startPrivateChat(getContext(), targetid, targetid);
	    Log.i(TAG, "onClick: " + targetid);
	    targetid = null;
	}
    }
}
