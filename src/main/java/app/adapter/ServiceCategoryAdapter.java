/*
 * Shows a list of Section entries in a RecyclerView, each row holding its name and an image, and
 * turns a tap on a row into navigation. The host fills the public categories list directly. Item
 * count, binding and click handling all read that same list by adapter position. A tapped Section
 * with a non-null child list reopens ServiceCategoryActivity one level down; any other Section
 * opens ServiceListActivity. Both intents copy city and tehsil values from the hosting context,
 * which the click code casts to ServiceCategoryActivity.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.activity.service.ServiceCategoryActivity;
import com.garlabex.activity.service.ServiceListActivity;

import app.model.Section;

import java.util.ArrayList;

public class ServiceCategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Filled by the caller rather than through a setter, so whoever changes it must also call a
     * notify method for the RecyclerView to pick up the change.
     */
    public ArrayList<Section> categories;

    public ServiceCategoryAdapter(Context context) {

        categories = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {

        return categories.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The cast holds because onCreateViewHolder has a single view type and only ever returns a
        // CategoryViewHolder.
        CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
        Section category = categories.get(position);
        categoryViewHolder.title.setText(category.getName());

        // An image that is empty or the literal text "null" falls back to the bundled logo. Any
        // other value is loaded as an address: one starting with "http" is used as is, otherwise
        // it is treated as a relative path and prefixed with the service base, so "img/a.png"
        // becomes base + "img/a.png".
        if(category.getImage().equals("") || category.getImage().equals("null"))
            categoryViewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        else
            categoryViewHolder.image.setImageURI(category.getImage().startsWith("http") ? category.getImage() : "http://service.example/" + category.getImage());

    }

    @Override
    public CategoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.custom_service_category, parent, false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder {

        SimpleDraweeView image;
        AppCompatTextView title;
        LinearLayout container;

        public CategoryViewHolder(View itemView) {

            super(itemView);
            image = itemView.findViewById(R.id.imgCategory);
            title = itemView.findViewById(R.id.txtCategory);
            container = itemView.findViewById(R.id.llCategory);
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The position is read at tap time rather than captured at bind time, so the
                    // Section looked up matches the row's current place in categories.
                    Section category = categories.get(getAdapterPosition());
                    Intent intent;
                    // categories with children open another category level, others open the service list
                    if(category.getList() != null){
                        intent = new Intent(context, ServiceCategoryActivity.class);
                        intent.putExtra("category_id", category.getId());
                        // Only the child list's toString text is passed, so the next
                        // ServiceCategoryActivity receives a string, not the list object.
                        intent.putExtra("childs", category.getList().toString());
                        // This cast and the ones below require the adapter to be created with a
                        // ServiceCategoryActivity as its context; only this branch also passes the
                        // city and tehsil names.
                        intent.putExtra("city_id", ((ServiceCategoryActivity) context).cityId);
                        intent.putExtra("tehsil_id", ((ServiceCategoryActivity) context).tehsilId);
                        intent.putExtra("city", ((ServiceCategoryActivity) context).cityName);
                        intent.putExtra("tehsil", ((ServiceCategoryActivity) context).tehsilName);
                    }else {
                        intent = new Intent(context, ServiceListActivity.class);
                        intent.putExtra("category_id", category.getId());
                        intent.putExtra("city_id", ((ServiceCategoryActivity) context).cityId);
                        intent.putExtra("tehsil_id", ((ServiceCategoryActivity) context).tehsilId);
                    }
                    context.startActivity(intent);
                }
            });
        }
    }
}
