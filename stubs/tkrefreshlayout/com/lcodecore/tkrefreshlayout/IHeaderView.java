// Stand-in for lcodecore IHeaderView: the view TwinklingRefreshLayout shows while refreshing.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IHeaderView {
    View getView();
}
