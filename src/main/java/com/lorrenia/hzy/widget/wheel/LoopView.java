/*
 * Adapts the base wheel picker to AddressBean lists. setItems shows each bean's area name in list
 * order, so a selected index also indexes the list that was passed, and setListener forwards the
 * base picker's selection callback.
 */
package com.lorrenia.hzy.widget.wheel;

import android.content.Context;

import com.lorrenia.hzy.bean.AddressBean;
import com.lorrenia.hzy.pickerview.LoopListener;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheel picker of pickerview.LoopView showing AddressBean names (regions, roles, classes).
 */
public class LoopView extends com.lorrenia.hzy.pickerview.LoopView {

    public LoopView(Context context) {
        super(context);
    }

    public void setListener(final OnItemSelectedListener listener) {
        setLoopListener(new LoopListener() {
            @Override
            public void onItemSelect(int index) {
                listener.onItemSelected(index);
            }
        });
    }

    public void setItems(List<AddressBean> items) {
        List<String> names = new ArrayList<>();
        for (AddressBean bean : items) {
            names.add(bean.getArea_name());
        }
        setArrayList(names);
    }
}
