// Stand-in for mylhyl CircleDialog 2.x OnInputClickListener: confirm pressed with the typed text.
package com.mylhyl.circledialog.view.listener;

import android.view.View;

public interface OnInputClickListener {
    void onClick(String text, View v);
}
