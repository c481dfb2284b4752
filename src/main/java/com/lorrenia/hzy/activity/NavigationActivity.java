/*
 * Guide pages: three text pages in a ViewPager, with a start button shown only on the last page.
 * The adapter builds each page as a centred TextView from the pages array. Tapping the button
 * stores the current version name under "App_Version", opens MainActivity and finishes, so going
 * back from the home page does not return here.
 */
package com.lorrenia.hzy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.SpUtils;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

/**
 * 引导页：新安装或升级后首次启动时显示。进入首页时记下当前版本到 "App_Version"，
 * StartActivity 据此判断是否还要显示引导页
 */
@ContentView(R.layout.activity_navigation)
public class NavigationActivity extends BaseFragmentActivity {

    @ViewInject(R.id.vp_navigation)
    ViewPager vp_navigation;
    @ViewInject(R.id.btn_start)
    TextView btn_start;

    /**
     * One entry per page. The length drives both getCount and the last-page test in
     * onPageSelected.
     */
    private final String[] pages = {"心意礼物\n\n精选好物，送给重要的人",
            "个性定制\n\n上传LOGO，定制专属礼物",
            "设计师社区\n\n发布需求，设计师为你投标"};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        vp_navigation.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                TextView page = new TextView(myActivity);
                page.setGravity(Gravity.CENTER);
                page.setTextColor(Color.parseColor("#333333"));
                // Text size is 20 sp.
                page.setTextSize(20);
                page.setText(pages[position]);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        // 只在最后一页显示"立即体验"
        vp_navigation.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // With three pages the button appears only at position 2. No event fires for the
                // first page, so the button's starting state comes from the layout.
                btn_start.setVisibility(position == pages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * xUtils binds this private method to btn_start's click during injection in onCreate.
     */
    @Event(type = View.OnClickListener.class, value = {R.id.btn_start})
    private void getEvent(View v) {
        // Stores the version name instead of a boolean. A later upgrade with a new name therefore
        // no longer matches.
        SpUtils.setStr(myActivity, "App_Version", AAMethod.getVersionName(myActivity));
        startActivity(new Intent(myActivity, MainActivity.class));
        // Finishing here means back from MainActivity leaves the app instead of reopening the
        // guide.
        finish();
    }
}
