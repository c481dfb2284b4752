/*
 * Contact-list tab of HomeActivity. ContactViewHelper shows contacts sorted from HomeActivity's
 * userList, loaded 200 ms after the views are created. Tapping a contact opens
 * FriendDetailActivity with that contact serialised as JSON in the "data" extra.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;

import com.chad.library.adapter.base.BaseViewHolder;
import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.bean.ContactBean;
import com.lorrenia.hzy.rongyun.bean.User;
import com.lorrenia.hzy.rongyun.viewhelper.ContactViewHelper;

import java.util.List;

public class FriendFragment extends BaseFragment {

    final private static String TAG = FriendFragment.class.getSimpleName();

    public static FriendFragment instance;
    String[] names =
	new String[] { "郭靖", "黄蓉", "杨过", "小龙女", "任盈盈", "令狐冲", "陈圆圆", "吴三桂" };
    private List<ContactBean> contacts;
    private String targetid;
    private String userid;

    /**
     * Creates the fragment on the first call and stores it in the static field, so every later
     * call returns that same object.
     */
    public static FriendFragment getInstance() {
	if (instance == null) {
	    instance = new FriendFragment();
	}
	return instance;
    }

    @Override public int getContentViewId() {
	return R.layout.fragment_contract;
    }

    @Override protected void initViews(View convertView) {

	new ContactViewHelper(convertView, null) {

	    @Override protected void beforeLoad() {
		super.beforeLoad();
		// Turns off load-more and pull-to-refresh, because the full list arrives in one pass.
		shouldLoadMore = false;
		refreshLayout.setEnabled(false);
	    }

	    @Override public void onItemClick(BaseViewHolder helper, ContactBean item) {
		super.onItemClick(helper, item);
		Gson gson = new Gson();
		String res = gson.toJson(item);
		// FriendDetailActivity decodes this Gson string back into a ContactBean.
		startActivity(new Intent(getContext(), FriendDetailActivity.class).putExtra("data", res));

	    }

	    @Override public void loadList() {
		new Handler().postDelayed(new Runnable() {
		    @Override public void run() {
			List<User> list = getList();
			List<ContactBean> contactBeen = sort(list);
			addDatas(contactBeen);
		    }
		}, 200);
	    }
	};
    }


    /**
     * Returns HomeActivity's userList only while the fragment is hosted by a HomeActivity; any
     * other host, or no attached activity, gives null.
     */
    private List getList() {
	Activity activity = getActivity();
	if (activity instanceof HomeActivity) {
	    HomeActivity homeActivity = (HomeActivity) activity;
	    return homeActivity.userList;
	}
	return null;
    }


}
