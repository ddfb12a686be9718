/*
 * Shows products in a row layout chosen by the caller, with name, price, views, location, date, a
 * thumbnail and a favourite icon. onBindViewHolder takes the thumbnail from the item's JSON image
 * list and picks the icon from getFavorite(). Tapping a row opens ProductDetailActivity with the
 * whole item and the direction string given at construction. Tapping the icon flips the favourite
 * in the CityMandiDbHelper store and on the item, then rebinds that row so the icon matches.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.ProductItem;

import com.garlabex.R;
import com.garlabex.activity.product.ProductDetailActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class ProductGridAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Sent unchanged to ProductDetailActivity as product_direction on every row tap.
     */
    String productDirection = "";
    /**
     * Inflated for every row, so it must contain every id that ProductGridViewHolder looks up.
     */
    private int layoutRes;
    CityMandiDbHelper favorites;
    public ArrayList<ProductItem> items = new ArrayList<>();

    public ProductGridAdapter(Context context, String direction, int layoutRes){
        this.context = context;
        this.layoutRes = layoutRes;
        productDirection = direction;
        favorites = new CityMandiDbHelper(context);
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        ProductGridViewHolder holder = (ProductGridViewHolder) viewHolder;

        ProductItem item = items.get(i);

        holder.nameView.setText(item.getName());
        holder.priceView.setText("\u20B9 " + item.getPrice());
        holder.viewsView.setText(item.getViews());
        // Joins the three parts with commas: tehsil A, city B and state C give "A, B, C".
        holder.locationView.setText(item.getTehsil() + ", " + item.getCity() + ", " + item.getState());
        holder.dateView.setText(item.getDate());

        try {

            // the first entry of the image list is shown as the thumbnail
            if (new JSONArray(item.getImages()).length() > 0) {

                String image = new JSONArray(item.getImages()).getJSONObject(0).getString("image");
                holder.imageView.setImageURI(image.startsWith("http") ? image : "http://appserver.example/" + image);
            }else {
                holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
            }

        } catch (JSONException e) {
            e.printStackTrace();
            holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }

        // Any value other than 0 counts as a favourite.
        holder.favoriteView.setImageDrawable(item.getFavorite() == 0 ? context.getResources().getDrawable(R.drawable.ic_unfav) : context.getResources().getDrawable(R.drawable.ic_fav));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(layoutRes, viewGroup, false);
        return new ProductGridViewHolder(view);
    }

    class ProductGridViewHolder extends RecyclerView.ViewHolder {

        AppCompatTextView nameView, locationView, priceView, viewsView, dateView;
        RelativeLayout container;
        WrapContentDraweeView imageView;
        AppCompatImageView favoriteView;

        public ProductGridViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.txtProductName);
            priceView = itemView.findViewById(R.id.txtPrice);
            imageView = itemView.findViewById(R.id.imgProduct);
            locationView = itemView.findViewById(R.id.txtLocation);
            dateView = itemView.findViewById(R.id.txtDate);
            viewsView = itemView.findViewById(R.id.txtViews);
            container = itemView.findViewById(R.id.rlProducts);
            favoriteView = itemView.findViewById(R.id.imgFavorite);

            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ProductDetailActivity.class);
                    intent.putExtra("product", items.get(getAdapterPosition()));
                    intent.putExtra("product_direction", productDirection);
                    context.startActivity(intent);
                }
            });

            // toggles the favourite state and refreshes the row
            favoriteView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ProductItem item = items.get(getAdapterPosition());
                    // Starts at 0 so that the removal branch leaves the item marked as not a
                    // favourite.
                    int favorite = 0;

                    if (item.getFavorite() == 0) {
                        favorites.addFavorite(item.getId(), "1");
                        favorite = 1;
                    }else {
                        favorites.removeFavorite(item.getId(), "1");
                    }

                    item.setFavorite(favorite);

                    // Reruns onBindViewHolder for this row, which redraws the icon from the new
                    // flag. 0 becomes 1 and shows ic_fav; 1 becomes 0 and shows ic_unfav.
                    ProductGridAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }
}
