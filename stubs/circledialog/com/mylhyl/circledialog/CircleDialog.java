// Stand-in for mylhyl CircleDialog 2.x: only the input dialog (title, text field, cancel and confirm).
package com.mylhyl.circledialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mylhyl.circledialog.view.listener.OnInputClickListener;

public class CircleDialog {
    public static class Builder {
        private final Activity activity;
        private boolean canceledOnTouchOutside = true;
        private boolean cancelable = true;
        private String title;
        private String inputHint;
        private String negativeText;
        private View.OnClickListener negativeListener;
        private String positiveText;
        private OnInputClickListener positiveListener;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setCanceledOnTouchOutside(boolean cancel) {
            canceledOnTouchOutside = cancel;
            return this;
        }

        public Builder setCancelable(boolean cancel) {
            cancelable = cancel;
            return this;
        }

        public Builder setTitle(String text) {
            title = text;
            return this;
        }

        public Builder setInputHint(String text) {
            inputHint = text;
            return this;
        }

        public Builder setNegative(String text, View.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return this;
        }

        public Builder setPositiveInput(String text, OnInputClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return this;
        }

        public Dialog show() {
            // A plain platform Dialog holding an unstyled vertical box. The library draws its own
            // rounded, styled dialog.
            final Dialog dialog = new Dialog(activity);
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            LinearLayout box = new LinearLayout(activity);
            box.setOrientation(LinearLayout.VERTICAL);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            box.setPadding(pad, pad, pad, pad);
            if (title != null) {
                TextView titleView = new TextView(activity);
                titleView.setText(title);
                box.addView(titleView);
            }
            final EditText input = new EditText(activity);
            input.setHint(inputHint);
            box.addView(input);
            LinearLayout buttons = new LinearLayout(activity);
            if (negativeText != null) {
                addButton(buttons, negativeText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (negativeListener != null) negativeListener.onClick(v);
                    }
                });
            }
            if (positiveText != null) {
                addButton(buttons, positiveText, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        if (positiveListener != null) positiveListener.onClick(input.getText().toString(), v);
                    }
                });
            }
            box.addView(buttons);
            dialog.setContentView(box);
            dialog.show();
            return dialog;
        }

        private void addButton(LinearLayout row, String text, View.OnClickListener listener) {
            Button button = new Button(activity);
            button.setText(text);
            button.setOnClickListener(listener);
            row.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
