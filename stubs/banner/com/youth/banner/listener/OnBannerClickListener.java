// Stand-in for youth Banner's OnBannerClickListener: position starts at 1.
package com.youth.banner.listener;

public interface OnBannerClickListener {
    void OnBannerClick(int position);
}
