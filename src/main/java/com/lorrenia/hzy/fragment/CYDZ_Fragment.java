/*
 * Shows a mall category page with a paged grid of goods, a horizontal row of recommended goods and
 * two banner images, all filled from server responses. initListData posts a delayed message, and
 * the handler then calls getData with the category id. getData loads the subcategories into
 * typeList, puts a "全部" entry holding the parent id first, and then chains into getGoodData.
 * getGoodData sends the same parent id with the current page; on page 1 it replaces the goods and
 * also rebuilds the recommendations and banners, while later pages append. showTypeWindow toggles
 * a window over typeList, and the chosen entry comes back through the handler to open the
 * subcategory screen.
 */
package com.lorrenia.hzy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.GoodDetailActivity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.activity.SearchActivity;
import com.lorrenia.hzy.activity.SecondClassActivity;
import com.lorrenia.hzy.bean.BaseBean;
import com.lorrenia.hzy.bean.DragBaseBean;
import com.lorrenia.hzy.bean.MallAdsBean;
import com.lorrenia.hzy.bean.MallClassBean;
import com.lorrenia.hzy.bean.MallGoodBean;
import com.lorrenia.hzy.utils.AAComAdapter;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.Tool;
import com.lorrenia.hzy.widget.MallTypeWindow;
import com.lorrenia.hzy.widget.ObservableScrollView;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.squareup.picasso.Picasso;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_ycdz)
public class CYDZ_Fragment extends BaseFragment {
	private static final String TAG="CYDZ_Fragment";
	@ViewInject(R.id.gridview)
	private GridView gridview;
	/**
	 * Bound to goodList, but page 1 swaps goodList for a new parsed list, so getGoodData calls
	 * resetData to hand the adapter the current reference.
	 */
	private AAComAdapter<MallGoodBean> adapter;
	private List<MallGoodBean> goodList=new ArrayList<MallGoodBean>();

	@ViewInject(R.id.main_layout)
	private View mainView;
	/**推荐购买*/
	@ViewInject(R.id.recommend_layout)
	private LinearLayout recommendLayout;
	private List<MallGoodBean> recommendList=new ArrayList<MallGoodBean>();

	@ViewInject(R.id.top_ads_iv)
	private ImageView topAdsIv;
	@ViewInject(R.id.myhome_scroll)
	private ObservableScrollView scrollView;
	@ViewInject(R.id.middle_ads_iv)
	private ImageView secTopIv;

	@ViewInject(R.id.refresh_mall)
	private TwinklingRefreshLayout refreshLayout;

	/**
	 * Banner lists for the top and middle images; only the first entry of each is shown, and its
	 * advSrc is read as a goods id when the image is clicked.
	 */
	private List<MallAdsBean> adsList1=new ArrayList<MallAdsBean>();
	private List<MallAdsBean> adsList2=new ArrayList<MallAdsBean>();

	/**分类列表*/
	private List<MallClassBean> typeList=new ArrayList<MallClassBean>();
	/**
	 * Synthetic first entry of typeList that carries the parent category id; handler case 2
	 * recognises it by its "全部" name.
	 */
	private MallClassBean allBean;
	/**分类对话框*/
	private MallTypeWindow typeWindow;
	public MainActivity mActivity;

	/**
	 * Message 1 comes from initListData with the category id in its bundle; message 2 comes from
	 * typeWindow, which receives this handler, after the user picks an entry in selectedBean.
	 */
	private Handler handler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what){
				// 获取分类数据
				case 1:
					//初始化分类列表
					type=msg.getData().getInt("type");
					getData(type);
					break;
				case 2:
					// 分类选择完成
					Intent intent=new Intent(getActivity(), SecondClassActivity.class);
					intent.putExtra("typeId",typeWindow.selectedBean.getId());
					// Matches the entry built in getData, so choosing it opens the second screen
					// with the parent id and isAll true.
					if(typeWindow.selectedBean.getGcName().equals("全部")){
						intent.putExtra("isAll",true);
					}else{
						intent.putExtra("isAll",false);
					}
					startActivity(intent);
					myActivity.overridePendingTransition(R.anim.fragment_enter, R.anim.fragment_exit);
					break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Parent category id sent as parentId by both requests.
	 */
	private int type = 0;

	/**
	 * Current page, starting at 1; page 1 replaces the grid contents and reloads recommendations
	 * and banners.
	 */
	private int page=1;

	/**
	 * Set from btjPage's total. With totalPage 3, two load-more pulls fetch pages 2 and 3, and the
	 * third only closes the indicator.
	 */
	private int totalPage=1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// xUtils inflates the @ContentView layout and fills the @ViewInject fields here, so
		// initView must wait until onViewCreated.
		View view=x.view().inject(this,inflater,container);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		initView();
	}

	private void initView() {
		// The handler is given to the window so a selection can come back as message 2.
		typeWindow=new MallTypeWindow(myActivity,handler);

		adapter=new AAComAdapter<MallGoodBean>(getActivity(),R.layout.mall_good_item,goodList) {
			@Override
			public void convert(AAViewHolder holder, final MallGoodBean mt) {
				// Two columns with 30dp taken off the screen width. On a 1080px screen at density
				// 3, (1080-90)/2 = 495, so covers are loaded at 495x495.
				int width=(Tool.getwindowWidth(myActivity)- Tool.dip2px(myActivity,30))/2;

				Picasso.with(myActivity)
						.load(Contants.IMAGE_HOST+mt.getGoodsImage())
						.placeholder(R.drawable.default_image)
						.error(R.drawable.default_image)
						.resize(width,width)
						.into(holder.getImage(R.id.cover_iv));
				holder.setText(R.id.name_tv,mt.getGoodsName());
				holder.setText(R.id.price_tv,"￥"+ Tool.priceFormat(mt.getGoodsPrice()));
				holder.setText(R.id.coin_tv,"积分 "+mt.getGoodsPoints());
				holder.setText(R.id.sale_num_tv,"销量: "+mt.getSaleNum());

				holder.getConvertView().setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent=new Intent(myActivity,GoodDetailActivity.class);
						intent.putExtra("good_id",mt.getId());
						animStartActivity(intent);
					}
				});
			}
		};
		adapter.setNotShowNoData();
		gridview.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onRefresh(final TwinklingRefreshLayout refreshLayout) {
                super.onRefresh(refreshLayout);
                // Resetting to 1 makes getGoodData replace the list rather than append, and
                // refresh the banners and recommendations.
                page=1;
				getData(type);
            }

            @Override
            public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
                super.onLoadMore(refreshLayout);
                if(page<totalPage){
                    page++;
					getData(type);
                }else{
                    // No request is sent in this branch, so the indicator has to be closed here.
                    refreshLayout.finishLoadmore();
                }
            }
        });
	}
    /**获取数据*/
	private void getData(int type) {
		// Requests the subcategories of the given parent. The goods request is sent only from this
		// success callback, so the two calls run one after the other.
		JSONObject ob=new JSONObject();
		try {
			ob.put("parentId", type);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		noReq=false;
		Ahttp ahttp=new Ahttp(myActivity, Contants.CLASSIFY_TWO_SEARCH_GOODS_LIST, ob.toString(), null);
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				if (!isError) {
					// Both indicators close when the category response arrives, before the goods
					// request has finished.
					refreshLayout.finishRefreshing();
					refreshLayout.finishLoadmore();
					BaseBean bean = BaseBean.praseJSONObject(responseInfo);
					if (bean != null) {
						try {
							JSONObject object = new JSONObject(bean.getData());
							if (object.has("classList")) {
								Gson gson = new Gson();
								Type type1 = new TypeToken<ArrayList<MallClassBean>>() {}.getType();
								List<MallClassBean> rs = gson.fromJson(object.getString("classList"), type1);
								// Clearing in place instead of replacing keeps the same list
								// object that showTypeWindow hands to the window, and stops
								// repeated loads from piling up entries.
								if (typeList.size() != 0) {
									typeList.removeAll(typeList);
								}
								allBean = new MallClassBean();
								// Here type is the method parameter, which shadows the field.
								allBean.setId(type);
								allBean.setGcName("全部");
								typeList.add(allBean);
								// If classList is absent, typeList keeps its old contents. If it
								// is present but empty, only the "全部" entry remains.
								if (rs != null && rs.size() != 0) {
									typeList.addAll(rs);
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Runs whenever the response is not flagged as an error, even if the bean was
					// null or the JSON failed to parse.
					getGoodData(type);
				}
			}
		});
	}

	private void getGoodData(int type) {
		JSONObject ob=new JSONObject();
		try {
			// A logged-in user's stored userId is sent; otherwise userId is an empty string.
			if(SpUtils.getBool(myActivity, "is_login")){
				ob.put("userId", SpUtils.getStr(myActivity, "userId"));
			}else{
				ob.put("userId", "");
			}
			ob.put("parentId", type);
			ob.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		noReq=false;
		Ahttp ahttp=new Ahttp(myActivity, Contants.CLASSIFY_ONE_GOOD_LIST, ob.toString(), "");
		ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
			@Override
			public void onSuccess(String responseInfo) {
				super.onSuccess(responseInfo);
				Log.e(TAG, "result==>" + responseInfo);
				if (!isError) {
					BaseBean bean = BaseBean.praseJSONObject(responseInfo);
					if (bean != null) {
						try {
							JSONObject object = new JSONObject(bean.getData());
							// btjPage holds the paged goods and the total page count used by
							// load-more.
							if(object.has("btjPage")){
								DragBaseBean bean1 = DragBaseBean.PraseJSONObject(object.getString("btjPage"));
								totalPage = bean1.getTotalPage();
								Gson gson = new Gson();
								List<MallGoodBean> list = new ArrayList<MallGoodBean>();
								Type type = new TypeToken<ArrayList<MallGoodBean>>() {
								}.getType();
								List<MallGoodBean> rs = gson.fromJson(bean1.getList(), type);
								// Page 1 makes the parsed list the new goodList; later pages add
								// to it, so the grid grows 1, 2, 3… until totalPage.
								if(page==1){
									goodList=rs;
								}else{
									goodList.addAll(rs);
								}
								adapter.resetData(goodList);
								adapter.notifyDataSetChanged();
							}
							// Recommendations and banners are only read with the first page, so
							// load-more leaves them alone.
							if(page==1){
								//首页需要加载数据
								if(object.has("tjPage")){
									DragBaseBean bean1=DragBaseBean.PraseJSONObject(object.getString("tjPage"));
									Gson gson=new Gson();
									Type type=new TypeToken<ArrayList<MallGoodBean>>(){}.getType();
									recommendList=gson.fromJson(bean1.getList(),type);
									initRecommendLayout();
								}
								if(object.has("adList1")){
									Gson gson=new Gson();
									Type type=new TypeToken<ArrayList<MallAdsBean>>(){}.getType();
									adsList1=gson.fromJson(object.getString("adList1"),type);
									// Only the first banner is used; if the list is empty or its
									// image path is blank, the previous image stays.
									if(adsList1.size()!=0 && !TextUtils.isEmpty(adsList1.get(0).getAdvContent())){
										// Full screen width by 200dp for the top banner, against
										// 110dp for the middle one below.
										Picasso.with(myActivity)
												.load(Contants.IMAGE_HOST +adsList1.get(0).getAdvContent())
												.placeholder(R.mipmap.default_mall_top_ic)
												.error(R.mipmap.default_mall_top_ic)
												.resize(Tool.getwindowWidth(myActivity), Tool.dip2px(myActivity,200))
												.into(topAdsIv);
									}
								}
								if(object.has("adList2")){
									Gson gson=new Gson();
									Type type=new TypeToken<ArrayList<MallAdsBean>>(){}.getType();
									adsList2=gson.fromJson(object.getString("adList2"),type);
									if(adsList2.size()!=0 && !TextUtils.isEmpty(adsList2.get(0).getAdvContent())){
										Picasso.with(myActivity)
												.load(Contants.IMAGE_HOST +adsList2.get(0).getAdvContent())
												.placeholder(R.mipmap.default_mall_middle_ic)
												.error(R.mipmap.default_mall_middle_ic)
												.resize(Tool.getwindowWidth(myActivity), Tool.dip2px(myActivity,110))
												.into(secTopIv);
									}
								}
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}

					}
				}
			}
		});
	}

    /**生成推荐购买*/
	private void initRecommendLayout() {
		// Clears the old cells so a refresh rebuilds the row instead of adding to it.
		if(recommendLayout.getChildCount()>0){
			recommendLayout.removeAllViews();
		}
		for(int i=0;i<recommendList.size();i++){
			final MallGoodBean bean=recommendList.get(i);

			// Same width as a grid cell, so recommended items match the grid.
			final int width=(Tool.getwindowWidth(myActivity)- Tool.dip2px(myActivity,30))/2;

			View view= LayoutInflater.from(getActivity()).inflate(R.layout.mall_good_item,null);
			// -2 is WRAP_CONTENT; the width is then set to the cell width, and the 10dp right
			// margin spaces the cells in the row.
			LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(-2,-2);
			lp.setMargins(0,0,Tool.dip2px(getActivity(),10),0);
			lp.width=width;
			view.setLayoutParams(lp);

			TextView nameTv=(TextView)view.findViewById(R.id.name_tv);
			TextView priceTv=(TextView)view.findViewById(R.id.price_tv);
			TextView coinTv=(TextView)view.findViewById(R.id.coin_tv);
			ImageView coverIv=(ImageView) view.findViewById(R.id.cover_iv);
			TextView saleNumTv=(TextView)view.findViewById(R.id.sale_num_tv);
			nameTv.setText(bean.getGoodsName());
			priceTv.setText("￥"+Tool.priceFormat(bean.getGoodsPrice().doubleValue()));
			Picasso.with(myActivity)
					.load(Contants.IMAGE_HOST +bean.getGoodsImage())
					.placeholder(R.drawable.default_image)
					.error(R.drawable.default_image)
					.resize(width,width)
					.into(coverIv);
			saleNumTv.setText("销量: "+bean.getSaleNum());
			coinTv.setText("积分 "+bean.getGoodsPoints());
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent=new Intent(getActivity(),GoodDetailActivity.class);
					intent.putExtra("good_id",bean.getId());
					// Opens the detail screen with the same good_id extra as the grid.
					startActivity(intent);
				}
			});
			recommendLayout.addView(view);
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the fragment is attached to any other activity.
		mActivity=(MainActivity)activity;
	}

	// 点击事件
	@Event(type = View.OnClickListener.class,
			value = {R.id.back,R.id.search_et,R.id.top_ads_iv,R.id.middle_ads_iv,R.id.go_top_iv,R.id.cat_btn})
	private void getEvent(View view) {
		switch (view.getId()) {
		case R.id.back:
			popSelf();
			break;
		// 点击搜索
		case R.id.search_et:
			Intent intent=new Intent(getActivity(),SearchActivity.class);
			startActivity(intent);
			break;
		case R.id.top_ads_iv:
			// The click is ignored until page 1 has loaded at least one top banner.
			if(adsList1.size()!=0){
				Intent intent5=new Intent(myActivity, GoodDetailActivity.class);
				try {
					// advSrc is parsed as the goods id; a value that is not a number breaks out of
					// the switch without opening anything.
					intent5.putExtra("good_id", Integer.valueOf(adsList1.get(0).getAdvSrc()));
				} catch (NumberFormatException e) {
					break;
				}
				animStartActivity(intent5);
			}
			break;
		case R.id.middle_ads_iv:
			// Same as the top banner, but using the middle banner list.
			if(adsList2.size()!=0){
				Intent intent6=new Intent(myActivity, GoodDetailActivity.class);
				try {
					intent6.putExtra("good_id", Integer.valueOf(adsList2.get(0).getAdvSrc()));
				} catch (NumberFormatException e) {
					break;
				}
				animStartActivity(intent6);
			}
			break;
		case R.id.go_top_iv:
			// Scrolls the page back to its top.
			scrollView.smoothScrollTo(0, 0);
			break;
		}
	}

	/**
	 * 			分类列表
	 * @param type	分类ID
	 */
	public void initListData(int type){
		// The 200ms delay defers the request to the handler, which stores the id and calls
		// getData.
		Message msg=new Message();
		msg.what=1;
		Bundle bu=new Bundle();
		bu.putInt("type",type);
		msg.setData(bu);
		handler.sendMessageDelayed(msg,200);
	}

	/**
	 * 			弹出分类对话框
	 */
	public void showTypeWindow() {
		// Works as a toggle: if the window is hidden it shows the current typeList below
		// second_type_btn, otherwise it closes it. Before getData succeeds, the list is still
		// empty.
		if(typeWindow!=null && !typeWindow.isShowing()){
			typeWindow.setContnetView(typeList);
			typeWindow.showAsDropDown(getActivity().findViewById(R.id.second_type_btn));
		}else if(typeWindow!=null){
			typeWindow.dismiss();
		}

	}
}
