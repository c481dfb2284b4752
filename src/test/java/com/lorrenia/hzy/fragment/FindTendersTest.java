/*
 * Drives MainActivity's Find tab under Robolectric and checks that the tender list first mixes
 * both kinds, then narrows to procurement and then to design as each option is picked in the kind
 * dialog. shows() re-reads the products page's adapter after every pick, so each filter has to
 * refill that one adapter instance. pick() opens the dialog through lin_all and taps one option.
 * The design page of the ViewPager is then checked, and tapping its first row must start
 * Demand_Detail_Activity with newDemand set to "design".
 */
package com.lorrenia.hzy.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AdapterView;
import android.widget.RadioButton;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.activity.Demand_Detail_Activity;
import com.lorrenia.hzy.activity.MainActivity;
import com.lorrenia.hzy.bean.Shop_Custom_Order_Bean;
import com.lorrenia.hzy.utils.AAComAdapter;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

/** Job F1: design and procurement tenders on the Find tab, filtered. */
@RunWith(AppTestRunner.class)
public class FindTendersTest {

    /** Waits until a list holds the named tender and only tenders of the given kinds ("0" design, "1" procurement). */
    private static void shows(AAComAdapter<Shop_Custom_Order_Bean> adapter, String name, String... kinds) {
        AppRun.await(() -> {
            // Gathers each distinct type code in the list, so the check compares kinds as a set
            // and ignores how many rows share a kind.
            Set<String> seen = new HashSet<>();
            boolean has = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                Shop_Custom_Order_Bean o = (Shop_Custom_Order_Bean) adapter.getItem(i);
                // Rows with no bean are skipped so they count neither as a kind nor as the named
                // tender.
                if (o == null) continue;
                seen.add(o.getType());
                has |= name.equals(o.getOrderName());
            }
            // Both parts must hold: with kinds "0","1" a list of only procurement rows fails.
            // Set.of throws if the same kind is passed twice.
            return has && seen.equals(Set.of(kinds));
        });
    }

    private static void pick(MainActivity main, int option) {
        AppRun.click(main.findViewById(R.id.lin_all));
        // Lets pending UI work run so the dialog fragment is added before it is looked up by its
        // tag.
        AppRun.settle();
        // The dialog lives in the platform fragment manager, while FindFragment is found through
        // the support manager.
        Choice_Demand_Dialog_Fragment f = (Choice_Demand_Dialog_Fragment) main.getFragmentManager().findFragmentByTag("Choice_Demand_Dialog_Fragment");
        AppRun.click(f.getDialog().findViewById(option));
    }

    @Test
    public void tendersAreListedOnTheFindTabAndFilteredByKind() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        AppRun.settle();
        FindFragment find = (FindFragment) main.getSupportFragmentManager().findFragmentByTag("FindFragment");
        // Captured once and reused for the later checks, so they pass only if filtering updates
        // this same adapter.
        AAComAdapter<Shop_Custom_Order_Bean> products = find.demandFragment.adapter;
        // 产品页先列出全部招标（新的在前，种子里最新的采购招标在第一页）
        shows(products, "中秋月饼礼盒采购", "0", "1");

        // tv_tb must leave only procurement tenders (kind "1").
        pick(main, R.id.tv_tb);
        shows(products, "定制保温杯200个", "1");

        // tv_dz must leave only design tenders (kind "0") and put its label in tv_choiced.
        pick(main, R.id.tv_dz);
        shows(products, "员工纪念杯插画", "0");
        assertEquals("设计招标", find.tv_choiced.getText().toString());
        AppRun.settle();
        // Checks that the label is also drawn inside the products page, after settling so the page
        // has redrawn.
        assertTrue(AppRun.texts(find.demandFragment.getView()).contains("设计招标"));


        // 设计页：选中时加载设计招标，点一行看详情
        ((ViewPager) main.findViewById(R.id.viewpager_find)).setCurrentItem(1);
        // Item 1 of the pager is the designer page, which loads its own design tenders once it is
        // shown.
        shows(find.find_designerFragment.adapter, "员工纪念杯插画", "0");
        AppRun.settle();
        AdapterView<?> designs = find.find_designerFragment.getView().findViewById(R.id.lv_new_demand);
        // Child 0 is the first laid-out row, here the design tender just checked.
        designs.getChildAt(0).findViewById(R.id.item).performClick();
        Intent detail = AppRun.started(main);
        assertEquals(Demand_Detail_Activity.class.getName(), detail.getComponent().getClassName());
        assertEquals("design", detail.getStringExtra("newDemand"));
    }
}
