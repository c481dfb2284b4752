/*
 * Shows three tabs of the same fragment type in a ViewPager, and refreshes the fragment on the
 * current page when a tab is selected or when EventBus posts the string "PMActivity". The public
 * static MY_STATIS holds a status code for the selected tab, and TK holds the user token read when
 * the screen starts. The title bar action opens Find_New_Demand_Add_Activity. The screen registers
 * with EventBus in onCreate and unregisters in onDestroy.
 */
package com.lorrenia.hzy.activity;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.adapter.ViewPagerAdapter;
import com.lorrenia.hzy.fragment.PM_Fragment_1;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.SpUtils;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.my_pm_activity)
public class PMActivity extends BaseFragmentActivity {
    @ViewInject(R.id.tab_head_pm)
    public SmartTabLayout tab_head_pm;
    @ViewInject(R.id.viewpager_pm)
    public ViewPager viewpager_pm;
    /**
     * There is one fragment instance per page, at indices 0, 1 and 2 in the pager.
     */
    PM_Fragment_1 pm1;
    PM_Fragment_1 pm2;
    PM_Fragment_1 pm3;

    public static String TK;
    /**
     * Tab to status mapping: page 0 is "2", page 1 is "1" and page 2 is "3". initView resets it to
     * "2" for the first page.
     */
    public static String MY_STATIS = "2";

    public int currentTag = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initView();
        // Registers only after initView has built pm1 to pm3, so onEventBus never finds a null
        // fragment.
        EventBus.getDefault().register(this);
        // "bundleData" optionally names the starting page. When it is absent, -1 is returned and
        // the pager stays on page 0.
        int mypos = getIntent().getIntExtra("bundleData",-1);
        if(mypos!=-1){
            viewpager_pm.setCurrentItem(mypos);
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventBus(String action) {
        // Only the "PMActivity" string reloads anything, and only the fragment on the current
        // page. MY_STATIS is left unchanged here.
        if (action.equals("PMActivity")) {
            if(viewpager_pm.getCurrentItem()==0){
                pm1.reqData();
            }
            if(viewpager_pm.getCurrentItem()==1){
                pm2.reqData();
            }
            if(viewpager_pm.getCurrentItem()==2){
                pm3.reqData();
            }
        }
    }
    private void initView() {
        // The token is read once, when the screen is created.
        TK= SpUtils.getUserToken(myActivity);
        MY_STATIS = "2";
        TextView tv=mTitleBar.getAction();
        Drawable drawableLeft = ContextCompat.getDrawable(myActivity,R.drawable.new_demand_edit);
        // setCompoundDrawables draws only within the drawable's bounds, so a 25dp square is set
        // first.
        drawableLeft.setBounds(0, 0, AAMethod.dip2px(myActivity, 25), AAMethod.dip2px(myActivity, 25));
        tv.setCompoundDrawables(drawableLeft, null, null, null);
        initViewPager();
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animStartActivity(Find_New_Demand_Add_Activity.class);
            }
        });

    }

    private void initViewPager() {
       pm1=new PM_Fragment_1();
        pm2=new PM_Fragment_1();
        pm3=new PM_Fragment_1();
        tab_head_pm.setCustomTabView(R.layout.my_pm_tab_margin,R.id.my_pm_text);
        List<String> tab = new ArrayList<>();
        tab.add("进行中");
        tab.add("已中标");
        tab.add("已完成");

        List<Fragment> fragments = new ArrayList<>();
        fragments.add(pm1);
        fragments.add(pm2);
        fragments.add(pm3);
        viewpager_pm.setCurrentItem(0);
        ViewPagerAdapter viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, tab);

        viewpager_pm.setAdapter(viewPagerAdapter);
        tab_head_pm.setViewPager(viewpager_pm);
        // SmartTabLayout forwards the pager's page changes to this listener. On each selection
        // MY_STATIS is updated before that page's reqData is called.
        tab_head_pm.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if(position==0){
                    MY_STATIS="2";
                    pm1.reqData();
                }
                if(position==1){
                    MY_STATIS="1";
                    pm2.reqData();
                }
                if(position==2){
                    MY_STATIS="3";
                    pm3.reqData();
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

}
