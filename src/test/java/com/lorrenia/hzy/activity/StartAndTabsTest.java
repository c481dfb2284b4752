/*
 * Robolectric tests of app start-up and the home tabs. splashThen runs StartActivity and advances
 * the main looper's virtual clock so the splash's delayed move fires. That move leads to the guide
 * on a first run, or to home or the boot advert once the current version is stored under
 * App_Version. AdsActivity is built directly with a JSON advert to check its countdown, skip and
 * tap routes, where a tap sends the user home and home opens the advert's target. The tab test
 * flips the is_login preference and uses shown to assert that exactly one of the six tagged
 * fragments is added and visible.
 */
package com.lorrenia.hzy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.lorrenia.hzy.AppRun;
import com.lorrenia.hzy.AppTestRunner;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.utils.AAMethod;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Jobs A1 (open the app) and A2 (switch between the six home tabs). */
@RunWith(AppTestRunner.class)
public class StartAndTabsTest {

    private static Activity splashThen(long seconds) {
        // settle lets the splash finish its start-up work before the clock moves; seconds is the
        // virtual time to advance, and the activity started next is returned.
        Activity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        AppRun.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        return AppRun.next(start);
    }

    @Test
    public void firstRunShowsTheGuideThenHomeAndLaterRunsGoStraightHome() {
        // On a fresh run no version is stored, so the splash opens the navigation guide.
        Activity guide = splashThen(3);
        assertTrue(guide instanceof NavigationActivity);
        AppRun.click(guide.findViewById(R.id.btn_start));
        Activity main = AppRun.next(guide);
        assertTrue(main instanceof MainActivity);
        // Home counts as loaded only when both the section title and a goods name appear in its
        // views.
        AppRun.await(() -> AppRun.texts(main.getWindow().getDecorView()).contains("猜你喜欢")
                && AppRun.texts(main.getWindow().getDecorView()).contains("真空保温杯"));

        // the guide stored this version: the next start goes home (the boot advert, once cached, adds a wait)
        Activity next = splashThen(8);
        assertTrue(String.valueOf(next), next instanceof MainActivity || next instanceof AdsActivity);
    }

    @Test
    public void theCachedBootAdvertCountsDownAndATapOpensTheGoodsItNames() {
        // Storing the current version name marks the guide as seen, so the splash goes to home or
        // to the advert.
        SpUtils.setStr(RuntimeEnvironment.getApplication(), "App_Version", AAMethod.getVersionName(RuntimeEnvironment.getApplication()));
        Activity first = splashThen(8); // the first start caches the advert
        assertTrue(String.valueOf(first), first instanceof MainActivity || first instanceof AdsActivity);
        // On the second start the advert is cached, so the splash opens AdsActivity within 3
        // virtual seconds.
        Activity ads = splashThen(3);
        assertTrue(String.valueOf(ads), ads instanceof AdsActivity);
        TextView time = ads.findViewById(R.id.tv_time);
        // The countdown starts at 5; after 2 virtual seconds the label reads 3.
        assertEquals("5s\t后跳过", time.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3s\t后跳过", time.getText().toString());

        AppRun.click(ads.findViewById(R.id.start_imageview));
        // Tapping the advert image starts MainActivity, and MainActivity in turn starts the goods
        // page named by the advert (good_id 1).
        Activity main = AppRun.next(ads);
        assertTrue(main instanceof MainActivity);
        Intent goods = AppRun.started(main);
        assertEquals(GiftDetailActivity.class.getName(), goods.getComponent().getClassName());
        assertEquals(1, goods.getIntExtra("good_id", 0));
    }

    @Test
    public void linkAndKeywordAdvertsOpenTheirPageAndSkipOrTimeOutGoHome() {
        String link = Contants.HOST + "webapp/aboutus.jsp";
        // A link advert opens WapActivity with the URL in the "str" extra, a different key from
        // the "bundleData" used by the settings screen.
        Intent page = tapAdvert("{\"advType\":\"link\",\"advSrc\":\"" + link + "\",\"advContent\":\"upload/ad/boot.jpg\"}");
        assertEquals(WapActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(link, page.getStringExtra("str"));
        Intent search = tapAdvert("{\"advType\":\"keyword\",\"advSrc\":\"保温杯\",\"advContent\":\"upload/ad/boot.jpg\"}");
        assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("保温杯", search.getStringExtra("SearchKey"));

        // A goods advert is reused below for the skip and time-out cases, where no goods page must
        // open.
        String goods = "{\"advType\":\"goods\",\"advSrc\":\"1\",\"advContent\":\"upload/ad/boot.jpg\"}";
        Activity skipped = Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("BootAd_Bean", goods)).setup().get();
        AppRun.click(skipped.findViewById(R.id.tv_time));
        Intent home = AppRun.started(skipped);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // A skip finishes the advert and starts home without the AdsActivity extra that a tap
        // sends.
        assertTrue(skipped.isFinishing() && !home.hasExtra("AdsActivity"));

        Activity waited = Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("BootAd_Bean", goods)).setup().get();
        // After 4 virtual seconds nothing has started; by 6 seconds home has started, so the
        // time-out falls between them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertNull(AppRun.started(waited));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), AppRun.started(waited).getComponent().getClassName());
    }

    /** Taps the boot advert of this JSON; returns what the home screen then opened. */
    private static Intent tapAdvert(String advert) {
        Activity ads = Robolectric.buildActivity(AdsActivity.class, new Intent().putExtra("BootAd_Bean", advert)).setup().get();
        AppRun.click(ads.findViewById(R.id.start_imageview));
        // The returned intent is the one started by the home screen that the advert opened, not by
        // the advert itself.
        return AppRun.started(AppRun.next(ads));
    }

    @Test
    public void tabsOpenTheirPagesAndThoseNeedingLoginAskForIt() {
        // Login is cleared so the login-gated tabs can be checked.
        SpUtils.setBool(org.robolectric.RuntimeEnvironment.getApplication(), "is_login", false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppRun.settle();

        ((RadioButton) main.findViewById(R.id.radiobtn_shopping_mall)).setChecked(true);
        shown(main, "ShoppingMallFragment");
        ((RadioButton) main.findViewById(R.id.radiobtn_find)).setChecked(true);
        shown(main, "FindFragment");
        // The two tabs that need no login start no activity.
        assertNull(AppRun.started(main));

        // a tab that needs login asks for it, and the tab the user was on stays checked and shown
        int[] open = {R.id.radiobtn_custome_di, R.id.radiobtn_shopping_mall, R.id.radiobtn_find};
        String[] openTags = {"myDiCenterFragment", "ShoppingMallFragment", "FindFragment"};
        int[] needLogin = {R.id.radiobtn_custome_made, R.id.radiobtn_cart, R.id.radiobtn_mine};
        // Nine combinations: each open tab is selected, then each login-gated tab. Each time,
        // LoginActivity must be started exactly once, the radio group must revert to the open tab,
        // and that tab's fragment must stay shown.
        for (int i = 0; i < open.length; i++) {
            for (int tab : needLogin) {
                ((RadioButton) main.findViewById(open[i])).setChecked(true);
                ((RadioButton) main.findViewById(tab)).setChecked(true);
                shadowOf(Looper.getMainLooper()).idle();
                Intent asked = AppRun.started(main);
                assertEquals(LoginActivity.class.getName(), asked.getComponent().getClassName());
                assertNull(AppRun.started(main));
                assertEquals(openTags[i], open[i], ((RadioGroup) main.findViewById(R.id.radiogroup)).getCheckedRadioButtonId());
                shown(main, openTags[i]);
            }
        }

        ((RadioButton) main.findViewById(R.id.radiobtn_custome_di)).setChecked(true);
        shown(main, "myDiCenterFragment");

        // After logging in, the gated tabs show their fragments and start no login screen.
        AppRun.login("13800000001", "abc123");
        ((RadioButton) main.findViewById(R.id.radiobtn_mine)).setChecked(true);
        shown(main, "MyFragment");
        ((RadioButton) main.findViewById(R.id.radiobtn_cart)).setChecked(true);
        shown(main, "cartFragment");
        assertNull(AppRun.started(main));
    }

    /** The tab's page is shown, and no other tab's page. */
    private static void shown(MainActivity main, String tag) {
        // Idling the main looper lets pending fragment transactions commit before the six tags are
        // checked. A fragment counts as shown only if it exists, is added and is not hidden; every
        // other tag must fail that test, and the message names the pair that failed.
        shadowOf(Looper.getMainLooper()).idle();
        for (String other : new String[]{"myDiCenterFragment", "ShoppingMallFragment", "CustomMadeFragment", "FindFragment", "cartFragment", "MyFragment"}) {
            Fragment f = main.getSupportFragmentManager().findFragmentByTag(other);
            assertEquals(tag + " / " + other, other.equals(tag), f != null && f.isAdded() && !f.isHidden());
        }
    }
}
