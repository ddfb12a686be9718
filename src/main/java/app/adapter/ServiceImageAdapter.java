/*
 * Pages through a list of image addresses in a ViewPager, inflating one view per page and opening
 * a zoom screen when an image is tapped. instantiateItem adds each page view to the container and
 * returns that same view as the page key. isViewFromObject matches pages by identity, and
 * destroyItem removes the view again. The host fills imageUrls before the pager asks for pages.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.garlabex.R;
import com.garlabex.activity.ImageZoomActivity;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;

public class ServiceImageAdapter extends PagerAdapter {

    private Context context;
    public ArrayList<String> imageUrls;

    public ServiceImageAdapter(Context context) {

        imageUrls = new ArrayList<>();
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {

        container.removeView((View) object);
    }

    @Override
    public int getCount() {

        return imageUrls.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {

        View view = LayoutInflater.from(context).inflate(R.layout.custom_service_image, container, false);
        WrapContentDraweeView myImageView = view.findViewById(R.id.imgService);
        // Relative paths get the service base prefixed, while values already starting with "http"
        // are used unchanged, the same rule the category adapter applies.
        myImageView.setImageURI(imageUrls.get(position).startsWith("http") ? imageUrls.get(position) : "http://service.example/" + imageUrls.get(position));
        myImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                Intent intent = new Intent(context, ImageZoomActivity.class);
                // The same list serves as both the full and thumbnail images, and the tapped
                // position lets the zoom screen open on that frame.
                intent.putStringArrayListExtra("images", imageUrls);
                intent.putStringArrayListExtra("thumb_images", imageUrls);
                intent.putExtra("frame_position", position);
                context.startActivity(intent);
            }
        });
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {

        return view == object;
    }
}
