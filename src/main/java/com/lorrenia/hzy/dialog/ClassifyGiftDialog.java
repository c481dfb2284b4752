/*
 * Shows gift classes in a three-column grid pinned to the top of the screen and loads them from
 * the server. onCreateDialog first builds the view, which creates the adapter, and only then
 * starts the request. A successful answer replaces the adapter's contents. A tap starts
 * New_GiftActivity for the tapped class and closes the dialog. The grid stays empty until the
 * answer arrives, and stays empty on an error answer.
 */
package com.lorrenia.hzy.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.New_GiftActivity;
import com.lorrenia.hzy.bean.ClassBeanList;
import com.lorrenia.hzy.utils.AACom;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Gift classes dropped from the top of the gift centre; a tap opens that class's gifts
 * (New_GiftActivity, "from" 1, "classId").
 */
public class ClassifyGiftDialog extends DialogFragment {
    /**
     * Created in createView and filled by getClassList's callback, so createView must run first.
     */
    private ArrayAdapter<ClassBeanList.ClassBean> adapter;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Activity activity = getActivity();
        Dialog dialog = new Dialog(activity, R.style.TopDialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Requested before setContentView, as Android requires.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(createView(activity));
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.TOP;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // These attributes pin the window to the top edge at full screen width.
        window.setAttributes(lp);
        // Called after setContentView(createView(...)), so the adapter is not null when the answer
        // arrives.
        getClassList();
        return dialog;
    }

    private View createView(final Activity activity) {
        int pad = AAMethod.dip2px(activity, 12);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(activity);
        title.setText("礼物分类");
        title.setTextSize(16);
        title.setTextColor(0xFF333333);
        title.setPadding(0, 0, 0, pad);
        root.addView(title);

        GridView gridView = new GridView(activity);
        gridView.setNumColumns(3);
        gridView.setHorizontalSpacing(pad);
        gridView.setVerticalSpacing(pad);
        // Layout resource 0 is never inflated, because getView is overridden and builds each cell
        // itself.
        adapter = new ArrayAdapter<ClassBeanList.ClassBean>(activity, 0) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled cell is already styled, so only its text is set again. New cells are
                // styled once here.
                TextView tv = (TextView) convertView;
                if (tv == null) {
                    tv = new TextView(activity);
                    tv.setGravity(Gravity.CENTER);
                    tv.setTextSize(14);
                    tv.setTextColor(0xFF666666);
                    tv.setBackgroundColor(0xFFF2F2F2);
                    tv.setPadding(0, AAMethod.dip2px(activity, 8), 0, AAMethod.dip2px(activity, 8));
                }
                tv.setText(getItem(position).gcName);
                return tv;
            }
        };
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(activity, New_GiftActivity.class);
                intent.putExtra("from", 1);
                // The id is sent as a String, so id 7 becomes "7".
                intent.putExtra("classId", "" + adapter.getItem(position).id);
                activity.startActivity(intent);
                // Runs right after startActivity so the custom animations apply to this
                // transition.
                activity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
                dismiss();
            }
        });
        root.addView(gridView);
        return root;
    }

    /**
     * 获取礼物分类（type 1：一级分类列表）
     */
    private void getClassList() {
        JSONObject ob = new JSONObject();
        try {
            ob.put("type", "1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Sends an empty string in the place where PayDialog passes the user token.
        Ahttp httpRequest = new Ahttp(getActivity(), Contants.getClassList, ob.toString(), "");
        httpRequest.send(new ArequestCallBack<String>(getActivity(), httpRequest) {
            @Override
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // isError is read only after super.onSuccess has handled the response.
                if (!isError) {
                    ClassBeanList list = AACom.getGson().fromJson(responseInfo, ClassBeanList.class);
                    // Clearing first makes a repeat load replace the list rather than append to
                    // it. If data or classList is missing, the grid ends up empty.
                    adapter.clear();
                    if (list.data != null && list.data.classList != null) {
                        adapter.addAll(list.data.classList);
                    }
                }
            }
        });
    }
}
