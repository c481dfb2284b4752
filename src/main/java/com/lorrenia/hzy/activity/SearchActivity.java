/*
 * Runs the search screen: the Enter key validates the query, opens SearchResultActivity, and
 * records the query in a history list capped at ten. Hot words load from the server in a wrap
 * layout each time the screen resumes. History lives in SpUtils under "SearchHistory" as a JSON
 * array of {"name": ...} objects, so each write goes through listToJson and each read through
 * jsonToList. onResume rereads that string, which lets a query saved just before leaving show up
 * on return. Tapping a hot word or a history row opens the same result screen with the same
 * extras.
 */
package com.lorrenia.hzy.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.bean.SearchTagBean;
import com.lorrenia.hzy.bean.UserBean;
import com.lorrenia.hzy.utils.AAToast;
import com.lorrenia.hzy.utils.AAViewHolder;
import com.lorrenia.hzy.utils.Ahttp;
import com.lorrenia.hzy.utils.ArequestCallBack;
import com.lorrenia.hzy.utils.Contants;
import com.lorrenia.hzy.utils.SpUtils;
import com.lorrenia.hzy.utils.ZZComAdapter;
import com.lorrenia.hzy.widget.MyListView;
import com.lorrenia.hzy.widget.WrapLayout;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_search)
public class SearchActivity extends BaseFragmentActivity {

    @ViewInject(R.id.refresh)
    TwinklingRefreshLayout refreshLayout;
    @ViewInject(R.id.search_et)
    EditText search_et;
    @ViewInject(R.id.cancle_tv)
    TextView cancle_tv;
    @ViewInject(R.id.hot_layout)
    WrapLayout hot_layout;
    @ViewInject(R.id.clear_history_tv)
    TextView clear_history_tv;
    @ViewInject(R.id.history_list)
    MyListView history_list;
    /**
     * Hot words from the last successful response, indexed by the tags set in setHotWord.
     */
    private ArrayList<SearchTagBean> mList = new ArrayList<SearchTagBean>();
    /**
     * In-memory copy of the stored history. It is replaced wholesale whenever the string is reread
     * or cleared.
     */
    private ArrayList<SearchTagBean> mHistoryList = new ArrayList<SearchTagBean>();

    private String mName;

    /**
     * Loaded once in onCreate and not read again in this class.
     */
    private UserBean userBean;
    private ZZComAdapter<SearchTagBean> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        refreshLayout.setPureScrollModeOn(true);

        //获取用户信息
        userBean = getUserInfo();

        search_et.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Reacts only to key-down, so a single Enter press, which also fires key-up,
                // triggers one search.
                if ((event.getKeyCode() == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    mName = search_et.getText().toString().trim();
                    if (TextUtils.isEmpty(mName)) {
                        AAToast.toastShow(myActivity, "\u8bf7\u8f93\u5165\u641c\u7d22\u8bcd");
                    } else if (containsEmoji(mName)) {
                        AAToast.toastShow(myActivity, "\u641c\u7d22\u8bcd\u4e0d\u652f\u6301\u8868\u60c5\u7b26");
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("SearchKey", mName);
                        // Every entry point passes from=1 together with the query under
                        // "SearchKey".
                        intent.putExtra("from", 1);
                        intent.setClass(SearchActivity.this, SearchResultActivity.class);
                        animStartActivity(intent);

                        //存历史记录，最多10个
                        SearchTagBean bean = new SearchTagBean();
                        bean.setName(mName);
                        int count = 0;

                        //如果以前没存，就往里面添加
                        mHistoryList = jsonToList(SpUtils.getStr(myActivity, "SearchHistory"));
                        for (int i = 0; i < mHistoryList.size(); i++) {
                            if (mName.equals(mHistoryList.get(i).getName())) {
                                count++;
                            }
                        }

                        // A query already in history is left where it is, not moved to the front.
                        // A new one goes first.
                        if (count == 0) {
                            // At ten entries the oldest, at the end, is dropped before inserting.
                            // Example: ten stored plus a new query gives the new query first and
                            // the nine newest after it.
                            if (mHistoryList.size() == 10) {
                                mHistoryList.remove(mHistoryList.size() - 1);
                            }
                            mHistoryList.add(0, bean);
                            SpUtils.setStr(myActivity, "SearchHistory", listToJson(mHistoryList));
                        }

                        // The box is cleared after a search, and the history list on screen is not
                        // refreshed until onResume.
                        mName = "";
                        search_et.setText("");
                    }
                } else if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    // Back finishes directly. Returning false still lets the event propagate.
                    finish();
                }
                return false;
            }
        });

    }
    @Override
    protected void onResume() {
        super.onResume();

        // The history adapter is created only when something is stored. Until then, clearing has
        // no adapter to reset.
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "SearchHistory"))) {
            mHistoryList = jsonToList(SpUtils.getStr(myActivity, "SearchHistory"));
            setHistory();
        }

        //网络获取热门搜索词
        getHttpData();

    }

    @Event(type = View.OnClickListener.class, value = {R.id.cancle_tv, R.id.clear_history_tv})
    private void getEvent(View view) {
        super.onClick(view);

        switch (view.getId()) {
            case R.id.cancle_tv:
                this.animFinish();
                break;
            case R.id.clear_history_tv:
                // Clears by storing an empty string, which both onResume and jsonToList treat as
                // no history.
                SpUtils.setStr(myActivity, "SearchHistory", "");
                mHistoryList = new ArrayList<SearchTagBean>();
                if (adapter != null && mHistoryList != null)
                    adapter.resetData(mHistoryList);
                break;
            default:
                break;
        }
    }

    /**
     * 请求网络，获取热门搜索词
     */
    public void getHttpData() {
        JSONObject ob = new JSONObject();
        // Sends an empty JSON body and an empty token, so the hot words do not depend on login.
        Ahttp ahttp = new Ahttp(myActivity, Contants.HOT_WORD,
                ob.toString(), "");
        ahttp.send(new ArequestCallBack<String>(myActivity, ahttp) {
            @Override
            @TargetApi(19)
            public void onSuccess(String responseInfo) {
                super.onSuccess(responseInfo);
                // Parses only when the callback's isError flag is false.
                if (!isError) {
                    try {
                        JSONObject object = new JSONObject(responseInfo);
                        mList = new ArrayList<SearchTagBean>();
                        // Expects "data" to be a JSON array. Each element maps to a SearchTagBean
                        // through Gson.
                        JSONArray jsonArray = (JSONArray) object.get("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            SearchTagBean bean = new SearchTagBean();
                            bean = new Gson().fromJson(jsonObject.toString(), SearchTagBean.class);
                            mList.add(bean);
                            // The whole layout is rebuilt after each added word. The last pass
                            // shows the full list.
                            setHotWord();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    private UserBean getUserInfo() {
        // Returns null when no "userInfo" is stored. Otherwise the stored JSON is parsed into a
        // UserBean.
        UserBean userBean = null;
        if (!TextUtils.isEmpty(SpUtils.getStr(myActivity, "userInfo"))) {
            userBean = new UserBean();
            userBean = new Gson().fromJson(SpUtils.getStr(myActivity, "userInfo"), UserBean.class);
        }
        return userBean;
    }

    /**
     * 将集合转为json数组
     */
    public static String listToJson(ArrayList<SearchTagBean> list) {
        JSONArray mJsonArray = new JSONArray();
        for (int i = 0; i < list.size(); i++) {
            JSONObject object = new JSONObject();
            try {
                object.put("name", list.get(i).getName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            mJsonArray.put(object);
        }
        String str = mJsonArray.toString();
        return str;
    }

    /**
     * 将json数组转为集合
     */
    public static ArrayList<SearchTagBean> jsonToList(String json) {
        ArrayList<SearchTagBean> list = new ArrayList<SearchTagBean>();
        try {
            JSONArray jsonArray = new JSONArray(json);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                SearchTagBean jsonbean = new SearchTagBean();
                jsonbean.name = jsonObject.getString("name");
                list.add(jsonbean);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void setHotWord() {
        // Clears old chips first so repeated onResume calls do not stack duplicates.
        hot_layout.removeAllViews();
        LayoutInflater inflater = LayoutInflater.from(this);
        for (int i = 0; i < mList.size(); i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.item_search, hot_layout, false);
            TextView name_tv = (TextView) item.findViewById(R.id.name_tv);
            name_tv.setText(mList.get(i).getName());
            // The index is stored as a tag so the click handler can find the word in mList when it
            // fires.
            name_tv.setTag(i);
            hot_layout.addView(item);
            name_tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int tag = (int) view.getTag();

                    for (int j = 0; j < mList.size(); j++) {
                        if (tag == j) {
                            Intent intent = new Intent();
                            intent.putExtra("SearchKey", mList.get(j).getName());
                            intent.putExtra("from", 1);
                            intent.setClass(SearchActivity.this, SearchResultActivity.class);
                            animStartActivity(intent);
                        }
                    }
                }
            });
        }
    }
    public void setHistory() {
        // Builds a new adapter each time. Rows open the result screen with the row's own name.
        adapter = new ZZComAdapter<SearchTagBean>(this, R.layout.item_search_history) {
            @Override
            public void convert(final AAViewHolder holder, final SearchTagBean item) {
                holder.setText(R.id.class_name, item.getName());
                holder.getView(R.id.item).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent();
                        intent.putExtra("SearchKey", item.getName());
                        intent.putExtra("from", 1);
                        intent.setClass(SearchActivity.this, SearchResultActivity.class);
                        animStartActivity(intent);
                    }
                });
            }
        };

        history_list.setAdapter(adapter);
        adapter.resetData(mHistoryList);
    }

    /**
     * Scans UTF-16 chars one by one and returns true at the first char that isEmojiCharacter
     * rejects. Characters above U+FFFF are stored as surrogate pairs between 0xD800 and 0xDFFF,
     * which none of its ranges accept, so any of them counts.
     */
    public static boolean containsEmoji(String source) {
        int len = source.length();
        for (int i = 0; i < len; i++) {
            char codePoint = source.charAt(i);
            if (!isEmojiCharacter(codePoint)) { //如果不能匹配,则该字符是Emoji表情
                return true;
            }
        }
        return false;
    }

    private static boolean isEmojiCharacter(char codePoint) {
        // Accepts NUL, tab, LF, CR and the BMP ranges listed here. Other control characters and
        // 0xFFFE–0xFFFF are rejected.
        return (codePoint == 0x0) ||
                (codePoint == 0x9) ||
                (codePoint == 0xA) ||
                (codePoint == 0xD) ||
                ((codePoint >= 0x20) && (codePoint <= 0xD7FF)) ||
                ((codePoint >= 0xE000) && (codePoint <= 0xFFFD)) ||
                ((codePoint >= 0x10000) && (codePoint <= 0x10FFFF));
    }
}
