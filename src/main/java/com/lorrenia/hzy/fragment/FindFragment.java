/*
 * Hosts a two-page tab pager with a product demand list and a designer list, a button to post a
 * new demand, and a filter area that opens a choice dialog. onViewCreated builds the pager first,
 * so both child fragments exist before the listeners that hand them out are attached. Selecting
 * any page other than the first asks the designer page to load its data. Posting a demand is
 * allowed only to logged-in users whose role does not start with "1".
 */
package com.lorrenia.hzy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Find_New_Demand_Add_Activity;
import com.lorrenia.hzy.activity.LoginActivity;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.SpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ViewInject;

public class FindFragment extends BaseFragment implements View.OnClickListener{

    /**
     * Index of the last selected page, updated by the page-change listener.
     */
    private int currentPage;
    Find_New_DemandFragment demandFragment;
    Find_DesignerFragment find_designerFragment;

    @ViewInject(R.id.tab_head_find)
    SmartTabLayout tab_head_find;
    @ViewInject(R.id.viewpager_find)
    ViewPager viewpager_find;
    @ViewInject(R.id.view_new_demand_add_left)
    View view_new_demand_add_left;

    @ViewInject(R.id.lin_all)
    LinearLayout lin_all;
    @ViewInject(R.id.tv_choiced)
    public TextView tv_choiced;

    public FindFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_find, container, false);
        return view;

    }

    /**
     * Titles and fragments are parallel lists: index 0 pairs 产品 with the demand fragment, and
     * index 1 pairs 设计 with the designer fragment.
     */
    private void initViewPager() {
        List<String> titles = new ArrayList<>();
        titles.add("产品");
        titles.add("设计");
        List<Fragment> fragments = new ArrayList<>();
        demandFragment = new Find_New_DemandFragment();
        find_designerFragment = new Find_DesignerFragment();
        fragments.add(demandFragment);
        fragments.add(find_designerFragment);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(
                getFragmentManager(), fragments, titles);
        viewpager_find.setAdapter(viewPagerAdapter);
        tab_head_find.setViewPager(viewpager_find);

        // 页面切换监听，切到设计页时请求数据
        tab_head_find.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // With only two pages, any position other than 0 is the designer page, and its
                // data is requested on every selection, not just the first one.
                if (position != 0) {
                    find_designerFragment.reqData();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initViewPager must run before initListener, because the filter dialog is handed
        // demandFragment, which stays null until the pager is built.
        initView();
        initViewPager();
        initListener();
    }

    private void initView() {

    }

    private void initListener() {
        view_new_demand_add_left.setOnClickListener(this);
        lin_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new dialog is created on each tap and shown through the activity's platform
                // fragment manager, not the support one; it then gets references to the demand
                // fragment and to this fragment.
                Choice_Demand_Dialog_Fragment choice_demand_dialog_fragment = new Choice_Demand_Dialog_Fragment();
                choice_demand_dialog_fragment.show(getActivity().getFragmentManager(), "Choice_Demand_Dialog_Fragment");

                choice_demand_dialog_fragment.setFind_new_demandFragment(demandFragment);
                choice_demand_dialog_fragment.setFindFragment(FindFragment.this);


            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {

        switch (v.getId()){
            case R.id.view_new_demand_add_left: //发布需求(设计师弹出不能发布需求)
                // A user who is not logged in is sent to the login screen and nothing else
                // happens; the stored user info is read only for logged-in users.
                if (!SpUtils.getBool(myActivity,"is_login")){
                    animStartActivity(LoginActivity.class);
                    return;
                }
                // A role string starting with "1", such as "1" or "12", marks a designer and only
                // shows a toast; any other role opens the demand form.
                if (SpUtils.getUserInfo(getActivity()).getRole().startsWith("1")){
                    //设计师
                    AAToast.toastShow(getActivity(),"设计师不能发布需求");
                    return;
                }
                animStartActivity(Find_New_Demand_Add_Activity.class);
                break;

        }
    }



}
