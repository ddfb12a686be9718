/*
 * Pages through a list of image paths, one image per page, and opens ImageZoomActivity when an
 * image is tapped. instantiateItem inflates a page, adds it to the container and returns the same
 * view as the page key. isViewFromObject matches that key by identity, and destroyItem removes it.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.garlabex.R;
import com.garlabex.activity.ImageZoomActivity;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;

public class ImagePagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public ArrayList<String> images = new ArrayList<>();
    private Context context;
    
    public ImagePagerAdapter(Context context) {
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
    public Object instantiateItem(ViewGroup container, int position) {
        
        View view;

        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.custom_product_image, container, false);

        WrapContentDraweeView imageView = view.findViewById(R.id.imgProduct);
        // Paths that don't start with http are appended to the server base address.
        imageView.setImageURI(images.get(position).startsWith("http") ? images.get(position) : "http://appserver.example/" + images.get(position));
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ImageZoomActivity.class);
                // The same list is sent as both the full images and the thumbnails. The tapped
                // page's position goes with it, so the zoom screen starts on the picture the user
                // tapped.
                intent.putStringArrayListExtra("images", images);
                intent.putStringArrayListExtra("thumb_images", images);
                intent.putExtra("frame_position", position);
                context.startActivity(intent);
            }
        });

        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
