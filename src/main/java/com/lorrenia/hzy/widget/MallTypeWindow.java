/*
 * Shows a full-screen grid of mall categories and reports which one the user taps. The constructor
 * builds the empty popup, and the caller must then call setContnetView with the list before the
 * grid has any cells. Tapping a cell stores its bean in selectedBean, sends empty message 2 to the
 * caller's Handler, then dismisses. The caller's handling of that message can read the choice
 * through getSelectedBean.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.MallClassBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;

import java.util.ArrayList;
import java.util.List;

public class MallTypeWindow extends PopupWindow {
	private View mMenuView = null;

	private Context context;

	private MyGridView gridView = null;

	private LinearLayout priceLayout = null;

	private EditText phoneEt = null;

	private ImageView mCancel = null;

	private List<MallClassBean> typeBeen = new ArrayList<MallClassBean>();
	
	/**
	 * Null until a cell is tapped; it holds the last category the user picked.
	 */
	public MallClassBean selectedBean;

	private AAComAdapter<MallClassBean> adapter;

	/**
	 * Caller's handler that receives message 2 after each pick.
	 */
	private Handler handler = null;

	public MallTypeWindow(Context context, Handler handler) {
		super(context);
		this.context = context;
		this.handler = handler;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(R.layout.mall_type_window_layout, null);
		gridView = (MyGridView) mMenuView.findViewById(R.id.type_gv);
		mCancel = (ImageView) mMenuView.findViewById(R.id.cancel_iv);
		mCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		this.setFocusable(true);
		// Touches outside the popup window do not dismiss it; only the cancel icon or a pick
		// closes it.
		this.setOutsideTouchable(false);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Each call builds a new adapter, installs it on the grid, then passes it the list through
	 * resetData, replacing whatever the grid showed before.
	 */
	public void setContnetView(List<MallClassBean> list) {
		this.typeBeen = list;
		this.adapter = new AAComAdapter<MallClassBean>(this.context,
				R.layout.mall_type_layout) {
			@Override
			public void convert(AAViewHolder holder, final MallClassBean mt) {
				holder.setText(R.id.text_view, mt.getGcName());
				// Each bound view gets a listener that captures that cell's bean mt.
				holder.getConvertView().setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								// Stored before the message is sent, so the handler finds the new
								// choice when it runs.
								selectedBean = mt;
								handler.sendEmptyMessage(2);
								dismiss();
							}
						});
			}
		};
		gridView.setAdapter(adapter);
		adapter.resetData(typeBeen);
	}
	
	public MallClassBean getSelectedBean() {
		return selectedBean;
	}
}
