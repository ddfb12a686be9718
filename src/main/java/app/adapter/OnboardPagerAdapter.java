/*
 * Supplies onboarding pages. Each page shows the image resource, title and detail text of the
 * OnboardItem at that position. instantiateItem inflates the page, adds it to the container and
 * returns the view itself as the key, which isViewFromObject matches by identity.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.model.OnboardItem;

import com.garlabex.R;

import java.util.ArrayList;

public class OnboardPagerAdapter extends androidx.viewpager.widget.PagerAdapter {

    public ArrayList<OnboardItem> items = new ArrayList<>();
    private Context context;
    
    public OnboardPagerAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        View view;

        LayoutInflater inflater = LayoutInflater.from(context);

        view = inflater.inflate(R.layout.custom_onboard, container, false);

        OnboardItem item = items.get(position);

        AppCompatImageView imageView = view.findViewById(R.id.imageView);
        // setImageResource takes a drawable resource id, so getImageRes must return an id, not a
        // path or a URL.
        imageView.setImageResource(item.getImageRes());

        AppCompatTextView titleView = view.findViewById(R.id.textViewTitle);
        titleView.setText(item.getTitle());

        AppCompatTextView detailView = view.findViewById(R.id.textViewDetail);
        detailView.setText(item.getDetail());
        
        container.addView(view);

        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The object is the view returned by instantiateItem. The cast requires the root of
        // custom_onboard to be a RelativeLayout, or it throws ClassCastException.
        container.removeView((RelativeLayout) object);
    }
}
