/*
 * Sorts a list of users into contact rows grouped under a shared stick value and binds each row
 * into a RecyclerView. sort turns User objects into ContactBean rows, orders them and flags the
 * first row of each stick group as a group header. convertView then shows the stick label only on
 * those header rows. The two scroll methods search the adapter's current data, so they only work
 * after a sorted list has been loaded into the adapter.
 */
package com.lorrenia.hzy.rongyun.viewhelper;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.bean.ContactBean;
import com.lorrenia.hzy.rongyun.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public abstract class ContactViewHelper extends RecyclerViewHelper<ContactBean> {

    public ContactViewHelper(View view) {
        super(view, R.layout.list_item_contact);
    }

    public ContactViewHelper(View rootView, View headView) {
        super(rootView, null, R.layout.list_item_contact,headView);
    }

    @Override
    protected void beforeLoad() {
        shouldLoadMore = false;
    }

    @Override
    public void convertView(final BaseViewHolder helper, final ContactBean item) {
        // The stick label is visible only on group-header rows, so each group's label appears
        // once, above its first row.
        if (item.getViewType() == Contact.ITEM_TYPE_GROWP) {
            helper.getView(R.id.stick).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.stick).setVisibility(View.GONE);
        }
        helper.setText(R.id.stick, item.getStick());
        helper.setText(R.id.tv_name, item.getName());
        // The phone number goes into the tv_duty view.
        helper.setText(R.id.tv_duty, item.getPhone());
        x.image().bind((ImageView) helper.getView(R.id.iv_header), item.getHeaderUrl());

    }
    /**
     * Only name, header URL and id are copied from each User, and the order comes from
     * ContactBean's own compareTo. The map only records which stick values have already been seen.
     * The first row in sorted order with a new stick becomes the group header, and later rows with
     * that stick become ordinary items. For example, sticks A, A, B give header, item, header. The
     * sorted list is returned and the map is thrown away.
     */
    public List<ContactBean> sort(List<User> users) {
        List<ContactBean> contacts = new ArrayList<>();
        for(User user : users){
            ContactBean co = new ContactBean();
            co.setName(user.getName());
            co.setHeaderUrl(user.getHeadurl());
            co.setId(user.getId());
            contacts.add(co);
        }

        Collections.sort(contacts);
        Map<String, List<ContactBean>> map = new HashMap<>();
        for (ContactBean contact : contacts) {
            String key = contact.getStick();
            if (map.get(key) == null) {
                List<ContactBean> list = new ArrayList<>();
                contact.setViewType(Contact.ITEM_TYPE_GROWP);
                list.add(contact);
                map.put(key, list);
            } else {
                contact.setViewType(Contact.ITEM_TYPE_ITEM);
                List<ContactBean> list = map.get(key);
                list.add(contact);
            }
        }
        return contacts;
    }

    /**
     * scroll to stick letter position
     */
    public void scrollToLetterPosition(String stick) {
        List<ContactBean> list = adapter.getData();
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            Log.i("scrollToLetterPosition", "getStick: "+list.get(i).getStick()+"getViewType"+list.get(i).getViewType());
            // A row matches only if it is the group header for that stick. A null stick throws
            // here.
            if (stick.equals(list.get(i).getStick()) && list.get(i).getViewType() == Contact.ITEM_TYPE_GROWP) {
                position = i;
                break;
            }
        }
        if (position != -1) {
            scrollTop(position);
        }
    }
    /**
     * scroll to the first item whose name contains key
     */
    public void srcollToPositionByName(String key) {
        List<ContactBean> list = adapter.getData();
        int position = -1;
        for (int i = 0; i < list.size(); i++) {
            // This is a case-sensitive substring test, and it stops at the first match in adapter
            // order.
            if(list.get(i).getName().contains(key)){
                position=i;
                break;
            }
        }
        if (position != -1) {
            scrollTop(position);
        }
    }



    /**
     * View-type codes: 0 marks a group-header row and 1 marks an ordinary row.
     */
    public static interface Contact {
        public static final int ITEM_TYPE_GROWP = 0;
        public static final int ITEM_TYPE_ITEM = 1;

        public String getName();

        public String getStick();

        public int getViewType();
    }
}
