/*
 * Shows a full-screen popup listing key and value pairs, one inflated row per entry of the map
 * passed in. The constructor inflates the panel, builds the rows from that map through
 * initContent, then sizes the popup to fill the screen and makes it focusable. The finish button
 * and the cancel icon both dismiss it. The map is read only once, during construction, so changing
 * it later does not change what the popup shows.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorrenia.hzy.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class GoodDetailCanShuWindow extends PopupWindow implements
		View.OnClickListener
{

    private Button finishBtn;

    private ImageView cancelIv;

    private View view;

    private LinearLayout contentLayout;

    /**
     * Source of the rows. The empty map here is always replaced by the constructor argument, which
     * may be null.
     */
    private Map<String, String> contentList = new HashMap<String, String>();

    public GoodDetailCanShuWindow(Context context,
            Map<String, String> contentList)
    {
        this.contentList = contentList;
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.good_detail_can_shu_window_layout, null);
        finishBtn = (Button) view.findViewById(R.id.finish_btn);
        cancelIv = (ImageView) view.findViewById(R.id.cancel_iv);
        contentLayout = (LinearLayout) view.findViewById(R.id.content_layout);
        // Rows are added before setContentView, so they are in place when the popup first appears.
        initContent(context);
        finishBtn.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Translucent black covering the whole full-screen popup, dimming what lies behind the
        // panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    /**
     * Fills contentLayout with one good_canshu_layout row per map entry, in the map's iteration
     * order. A null or empty map leaves the layout with no rows.
     */
    private void initContent(Context context)
    {
        // Clears any existing children so that only the map's rows remain.
        if (contentLayout.getChildCount() > 0)
        {
            contentLayout.removeAllViews();
        }
        if ((contentList != null) && (contentList.size() > 0))
        {
            Set<Map.Entry<String, String>> set = contentList.entrySet();
            for (Map.Entry<String, String> en : set)
            {
                // This local row view hides the field of the same name; the field still holds the
                // whole panel.
                View view = LayoutInflater.from(context).inflate(
                        R.layout.good_canshu_layout, null);
                TextView keyTv = (TextView) view.findViewById(R.id.key_tv);
                TextView valueTv = (TextView) view.findViewById(R.id.value_tv);
                String strkey1 = en.getKey();
                String strval1 = en.getValue();
                keyTv.setText(strkey1);
                valueTv.setText(strval1);
                contentLayout.addView(view);
            }

        }
    }
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Falls through on purpose, so cancel and finish both just close the popup.
            case R.id.cancel_iv:
            case R.id.finish_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
