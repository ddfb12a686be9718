/*
 * Shows a full-screen, zoomable image gallery. The intent extras "images" (full pictures),
 * "thumb_images" and "frame_position" (starting index, default 0) drive it. A pager shows one
 * zoomable page per full image, and a row of thumbnails below it is tagged with their indexes;
 * tapping one moves the pager to that index. A path that does not start with "http" is treated as
 * relative and prefixed with the server base. The close button finishes the activity.
 */
package com.garlabex.activity;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.viewpager.widget.PagerAdapter;

import com.garlabex.R;
import com.garlabex.utils.ViewPagerFixed;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;
import java.util.List;

import me.relex.photodraweeview.PhotoDraweeView;

public class ImageZoomActivity extends AppCompatActivity {
    private ArrayList<String> images = new ArrayList<>();
    private ArrayList<String> thumbImages = new ArrayList<>();//thumbs
    private LinearLayout thumbnailContainer;  //LinearlayoutParent
    private ViewPagerFixed viewPager;
    private AppCompatImageButton closeButton;

    private int framePosition;
    private Context context;

    /**
     * Adapter that inflates one page per image. instantiateItem returns the page view itself as
     * its key, so isViewFromObject compares by identity and destroyItem removes that same view.
     */
    static class ImagePagerAdapter extends PagerAdapter {
        List<String> images;//full
        Context context;

        public ImagePagerAdapter(Context context, List<String> images) {
            this.images = images;
            this.context = context;
        }

        @Override
        public int getCount() {
            return images.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            View view;
            view = LayoutInflater.from(context)
                    .inflate(R.layout.custom_all_image, container, false);
            PhotoDraweeView full = view.findViewById(R.id.photoView);
            // A value starting with "http" (which includes "https") is used as given; otherwise it
            // is appended to the server base. For example, "uploads/a.jpg" becomes the base
            // followed by "uploads/a.jpg".
            full.setPhotoUri(Uri.parse(images.get(position).startsWith("http") ? images.get(position) : "http://app.example/" + images.get(position)));

            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }

    /**
     * Reads the page index from the tapped thumbnail's tag; a tag that is not an Integer falls
     * back to page 0.
     */
    public final void change(View v) {
        int frame_position = (v.getTag() instanceof Integer) ? (Integer) v.getTag() : 0;
        viewPager.setCurrentItem(frame_position);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_zoom);
        context = this;
        images = getIntent().getStringArrayListExtra("images");
        thumbImages = getIntent().getStringArrayListExtra("thumb_images");
        framePosition = getIntent().getIntExtra("frame_position", 0);
        thumbnailContainer = findViewById(R.id.llThumb);
        closeButton = findViewById(R.id.ibClose);

        viewPager = findViewById(R.id.image_zoom_view_pager);
        // setCurrentItem has to follow setAdapter so that the starting page exists.
        viewPager.setAdapter(new ImagePagerAdapter(context, images));
        viewPager.setCurrentItem(framePosition);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The thumbnail row is built from thumb_images alone, and each view is tagged with its
        // index i, so thumbnail i is expected to match full image i.
        for (int i = 0; i < thumbImages.size(); i++) {
            // The view is inflated with a null parent, so layout params on the XML root are not
            // applied before the view is added to the row.
            View view = getLayoutInflater().inflate(R.layout.thumbnail_item, null);
            WrapContentDraweeView thumbnail = view.findViewById(R.id.thumbnail_IV);
            String url = thumbImages.get(i).startsWith("http") ? thumbImages.get(i) : "http://app.example/" + thumbImages.get(i);
            thumbnail.setImageURI(url);
            view.setTag(i);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    change(v);
                }
            });
            thumbnailContainer.addView(view);
        }
    }
}
