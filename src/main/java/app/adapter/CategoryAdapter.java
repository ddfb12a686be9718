/*
 * Shows a list of Catalog entries as rows with a title and an image, and turns a tap on a row into
 * navigation. onBindViewHolder fills each row from the public items list, and the view holder's
 * click listener reads the same list at the tapped position. A category with child items opens
 * ProductCategoryActivity again one level deeper. A category without children opens
 * ProductListActivity. The context must be a ProductCategoryActivity, because the click path casts
 * it to read cityId, tehsilId, city, tehsil and productDirection.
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

import app.model.Catalog;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.activity.product.ProductCategoryActivity;
import com.garlabex.activity.product.ProductListActivity;

import java.util.ArrayList;

public class CategoryAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Backing data for the count, the binding and the clicks. After changing it, callers must
     * notify the adapter so the RecyclerView matches the list.
     */
    public ArrayList<Catalog> items = new ArrayList<>();

    public CategoryAdapter(Context context){
        this.context = context;
        // Created once from the context and reused for every row in onCreateViewHolder.
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        CategoryViewHolder holder = (CategoryViewHolder) viewHolder;

        Catalog item = items.get(i);

        holder.titleView.setText(item.getTitle());

        // The image holds the image path here. An empty value or the literal text "null"
        // both count as no image, and the app logo is shown instead.
        if (!item.getImage().equals("") && !item.getImage().equals("null")) {
            // A value that already starts with http is used as it is. Any other value is appended
            // to the server base address, so "img/a.png" becomes that base followed by
            // "img/a.png".
            holder.imageView.setImageURI(item.getImage().startsWith("http") ? item.getImage() : "http://appserver.example/" + item.getImage());
        }else {
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false so that RecyclerView adds the row itself while the parent's layout
        // params still apply.
        View view = inflater.inflate(R.layout.custom_service_category, viewGroup, false);
        return new CategoryViewHolder(view);
    }

    class CategoryViewHolder extends RecyclerView.ViewHolder  {

        AppCompatTextView titleView;
        LinearLayout container;
        SimpleDraweeView imageView;

        public CategoryViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.imgCategory);
            titleView = itemView.findViewById(R.id.txtCategory);
            container = itemView.findViewById(R.id.llCategory);

            // categories with children open another category level, the rest open the product list
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition gives the row's current place in items, so a recycled
                    // holder opens the entry it shows now rather than the one it was first bound
                    // to.
                    Catalog item = items.get(getAdapterPosition());
                    Intent intent;

                    if (item.getItems() != null) {
                        intent = new Intent(context, ProductCategoryActivity.class);
                        intent.putExtra("category_id", item.getId());
                        // The children are passed as the text from getItems().toString(), not as
                        // objects.
                        intent.putExtra("childs", item.getItems().toString());
                        // These casts require the context to be a ProductCategoryActivity. Any
                        // other host throws ClassCastException when a row is tapped.
                        intent.putExtra("city_id", ((ProductCategoryActivity) context).cityId);
                        intent.putExtra("tehsil_id", ((ProductCategoryActivity) context).tehsilId);
                        intent.putExtra("city", ((ProductCategoryActivity) context).city);
                        intent.putExtra("tehsil", ((ProductCategoryActivity) context).tehsil);
                        // If the item's getParent() is "0", its own getProductDirection() becomes the
                        // direction for the next level. Otherwise the current activity's direction
                        // carries over.
                        intent.putExtra("product_direction", item.getParent().equals("0") ? item.getProductDirection() : ((ProductCategoryActivity) context).productDirection);
                    }else {
                        intent = new Intent(context, ProductListActivity.class);
                        intent.putExtra("category_id", item.getId());
                        intent.putExtra("city_id", ((ProductCategoryActivity) context).cityId);
                        intent.putExtra("tehsil_id", ((ProductCategoryActivity) context).tehsilId);
                        intent.putExtra("product_direction", ((ProductCategoryActivity) context).productDirection);
                    }

                    context.startActivity(intent);
                }
            });
        }
    }
}
