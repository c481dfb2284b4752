// Stand-in for chrisbanes PhotoView 1.3.x PhotoViewAttacher: only its tap listener type.
package uk.co.senab.photoview;

import android.view.View;

public class PhotoViewAttacher {
    public interface OnPhotoTapListener {
        /** x, y: 点击处在图片宽高中的比例 (0..1) */
        void onPhotoTap(View view, float x, float y);

        void onOutsidePhotoTap();
    }
}
