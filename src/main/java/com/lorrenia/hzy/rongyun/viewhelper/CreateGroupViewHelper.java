/*
 * Lists contacts for group creation, grouped by stick value, with a checkbox on each row whose
 * state is kept in its ContactBean. sort builds the sorted rows and marks the first row of each
 * stick as a group header. convertView shows the header label only on those rows and connects each
 * checkbox to its bean. The scroll methods look up positions in the adapter's current data, so a
 * sorted list has to be loaded first.
 */
package com.lorrenia.hzy.rongyun.viewhelper;

import android.app.Activity;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.chad.library.adapter.base.BaseViewHolder;
import com.lorrenia.hzy.R;
import com.lorrenia.hzy.rongyun.activity.CreateGroupActivity;
import com.lorrenia.hzy.rongyun.bean.ContactBean;
import com.lorrenia.hzy.rongyun.bean.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.x;

public abstract class CreateGroupViewHelper extends RecyclerViewHelper<ContactBean> {
    /**
     * This stays null unless the constructor was given a CreateGroupActivity.
     */
    private CreateGroupActivity createGroupActivity;

    public CreateGroupViewHelper(View rootView, View headView, Activity activity) {
        super(rootView, null, R.layout.list_item_creategroup,headView);
        if(activity instanceof CreateGroupActivity){
            this.createGroupActivity =(CreateGroupActivity) activity;
        }
    }

    @Override
    protected void beforeLoad() {
        shouldLoadMore = false;
    }

    @Override
    public void convertView(final BaseViewHolder helper, final ContactBean item) {
        // The stick label is shown only on the first row of each group.
        if (item.getViewType() == Contact.ITEM_TYPE_GROWP) {
            helper.getView(R.id.stick).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.stick).setVisibility(View.GONE);
        }
        helper.setText(R.id.stick,item.getStick());
        helper.setText(R.id.tv_name,item.getName());
        helper.setText(R.id.tv_duty,item.getPhone());
        x.image().bind((ImageView) helper.getView(R.id.iv_header), item.getHeaderUrl());
        // Rows are recycled, so the check state is set again from the bean on every bind.
        // Otherwise a reused view would show the previous row's tick.
        CheckBox isselected =(CheckBox) helper.getView(R.id.isselected);
        isselected.setChecked(item.getIsselected());
        // A new listener is attached on each bind so that a click toggles the bean for the row now
        // shown. The selection is stored on the bean, not on the view.
        isselected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                item.setIsselected(!item.getIsselected());
            }
        });

    }
    /**
     * Copies name, header URL and id from each User and sorts the rows by ContactBean's natural
     * order. A map of stick values already seen marks the first row of each stick as a header and
     * the rest as items. For example, sticks A, B, B give header, header, item. The returned list
     * keeps the sorted order.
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
            // A match needs both an equal stick and the group-header type, so the scroll lands on
            // the group's first row. A null stick throws.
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
            // This is a case-sensitive substring match, and the first hit wins.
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
     * View-type codes: 0 is a group-header row and 1 is a normal row.
     */
    public static interface Contact {
        public static final int ITEM_TYPE_GROWP = 0;
        public static final int ITEM_TYPE_ITEM = 1;

        public String getName();

        public String getStick();

        public int getViewType();
    }
}
