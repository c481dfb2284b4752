// Stand-in for the app's own refresh header (lcodecore IHeaderView): a small spinning progress view.
package com.lcodecore.tkrefreshlayout.header;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;

import com.lcodecore.tkrefreshlayout.IHeaderView;

public class GiftRefreshView extends ProgressBar implements IHeaderView {
    public GiftRefreshView(Context context) {
        super(context);
        setIndeterminate(true);
    }

    @Override
    public View getView() {
        return this;
    }
}
