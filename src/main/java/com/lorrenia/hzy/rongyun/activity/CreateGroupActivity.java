/*
 * Lets the user tick contacts and name a new group chat, then creates it as a RongIM discussion.
 * CreateGroupViewHelper fills the list shortly after start-up with rows sorted from user.json, and
 * those same rows are kept in contactBeans. The confirm menu item collects the ids of the ticked
 * rows into targetids and asks for a name in a CircleDialog. On success it opens the new
 * discussion and closes this screen.
 */
package com.lorrenia.hzy.rongyun.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.bean.ContactBean;
import com.lorrenia.hzy.rongyun.bean.User;
import com.lorrenia.hzy.rongyun.utils.FileUtil;
import com.lorrenia.hzy.rongyun.utils.JsonUtils;
import com.lorrenia.hzy.rongyun.viewhelper.CreateGroupViewHelper;
import com.mylhyl.circledialog.CircleDialog;
import com.mylhyl.circledialog.view.listener.OnInputClickListener;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.ArrayList;
import java.util.List;

public class CreateGroupActivity extends BaseActivity {

    public List<User> list;
    /**
     * Holds the same row objects that are handed to the helper, so the isselected flags on the
     * displayed rows are what createGroup reads.
     */
    public List<ContactBean> contactBeans;
    public List<String> targetids;
    private Dialog dialog;

    @Override public int getContentViewId() {
	return R.layout.activity_creategroup;
    }

    @Override public void initViews(Bundle savedInstanceState) {
	setTite("选择联系人");
	list = new ArrayList<>();
	contactBeans = new ArrayList<>();

	new CreateGroupViewHelper(getWindow().getDecorView(), null, getActivity()) {
	    @Override protected void beforeLoad() {
		super.beforeLoad();
		// Turns off load-more and pull-to-refresh, because the whole contact file is loaded in one
		// pass.
		shouldLoadMore = false;
		refreshLayout.setEnabled(false);
	    }

	    @Override public void loadList() {
		// Runs the load 200 ms later; until then contactBeans is the empty list from initViews, so
		// confirming that early finds nothing selected.
		new Handler().postDelayed(new Runnable() {
		    @Override public void run() {
			contactBeans = sort(getList());
			addDatas(contactBeans);
		    }
		}, 200);
	    }
	};


    }


    @Override

    public void loadData(Bundle savedInstanceState) {
	String strJson = FileUtil.getTxtString(getActivity(), "user.json");
	List<User> list = JsonUtils.jsonToList(strJson, User.class);


    }

    /**
     * Reads and parses user.json again on every call instead of caching the result.
     */
    public List<User> getList() {
	String strJson = FileUtil.getTxtString(getActivity(), "user.json");
	return JsonUtils.jsonToList(strJson, User.class);
    }

    @Override public boolean onCreateOptionsMenu(Menu menu) {
	// Inflate the menu; this adds items to the action bar if it is present.
	getMenuInflater().inflate(R.menu.menu_confirm, menu);
	return true;
    }

    @Override public boolean onOptionsItemSelected(MenuItem item) {
	// Handle item selection

	int id = item.getItemId();
	switch (id) {
	    case R.id.confirm:
		createGroup();
		break;
	}

	// The superclass still runs for every item, including confirm after createGroup has run.
	return super.onOptionsItemSelected(item);
    }

    private void createGroup() {
	targetids = new ArrayList<>();
	// Keeps the ids of rows whose isselected flag is true, in list order; for example, with three
	// rows where the second and third are ticked, targetids holds those two ids.
	for (int i = 0; i < contactBeans.size(); i++) {
	    ContactBean bean = contactBeans.get(i);
	    boolean flag = bean.getIsselected();
	    if (flag) {
		targetids.add(bean.getId());
	    }
	}
	showDialog();
    }


    private void showDialog() {
	// An empty selection only shows a toast, and no dialog opens.
	if (targetids.size() == 0) {
	    showToast("请至少选择一个");
	    return;
	}
	else {
	    CircleDialog.Builder builder = new CircleDialog.Builder(this).setCanceledOnTouchOutside(false)
		.setCancelable(true)
		.setTitle("群聊")
		.setInputHint("请输群聊名称")
		.setNegative("取消", null);

	    builder.setPositiveInput("确定", new OnInputClickListener() {
		@Override public void onClick(String text, View v) {
		    // An empty name only shows a toast, and no discussion is created.
		    if (TextUtils.isEmpty(text)) {
			showToast("名称不能为空");
		    }
		    else {
			// onSuccess receives the new discussion id and opens that chat, titled with the name
			// just entered.
			RongIM.getInstance().createDiscussion(text, targetids, new RongIMClient.CreateDiscussionCallback() {
			    @Override public void onSuccess(String s) {
				showToast("创建成功");
				RongIM.getInstance().startDiscussionChat(getActivity() , s, text);
				finish();
			    }

			    @Override public void onError(RongIMClient.ErrorCode errorCode) {
				showToast("创建失败");
			    }
			});
		    }
		}
	    }).show();
	}
    }


}
