package me.relex.photodraweeview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Stand-in for the PhotoDraweeView library (me.relex:photodraweeview), which no registry serves:
 * a Fresco view that shows a photo and zooms it with a pinch, between 1x and 3x.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    private float scale = 1f;
    private final ScaleGestureDetector detector;

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector d) {
                scale = Math.max(1f, Math.min(3f, scale * d.getScaleFactor()));
                setScaleX(scale);
                setScaleY(scale);
                return true;
            }
        });
    }

    public void setPhotoUri(Uri uri) {
        setImageURI(uri);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        detector.onTouchEvent(event);
        // Zoomed in, the view keeps the gesture; at 1x a swipe goes on to the pager.
        return scale > 1f || event.getPointerCount() > 1 || super.onTouchEvent(event);
    }
}
