/*
 * Shows a full-screen, focusable popup holding a fixed service-description panel inflated from a
 * layout. It has no data or state of its own, and the finish button and the cancel icon both
 * dismiss it.
 */
package com.lorrenia.hzy.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.lorrenia.hzy.R;

public class GoodDetailServiceWindow extends PopupWindow implements
		View.OnClickListener
{
    private Button finishBtn;

    private ImageView cancelIv;

    private View view;

    public GoodDetailServiceWindow(Context context)
    {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.good_detail_service_window_layout, null);
        finishBtn = (Button) view.findViewById(R.id.finish_btn);
        cancelIv = (ImageView) view.findViewById(R.id.cancel_iv);
        finishBtn.setOnClickListener(this);
        cancelIv.setOnClickListener(this);
        this.setContentView(view);
        this.setWidth(LayoutParams.MATCH_PARENT);
        this.setHeight(LayoutParams.MATCH_PARENT);
        this.setFocusable(true);
        // Translucent black covering the whole screen behind the panel.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Falls through on purpose, so both controls only dismiss the popup.
            case R.id.cancel_iv:
            case R.id.finish_btn:
                dismiss();
                break;
            default:
                break;
        }
    }
}
