/*
 * Lists services as cards showing two text lines, an address built from three fields, a picture
 * and a favorite toggle. The picture comes from the first entry of a JSON array stored in the
 * item's note. The favorite state is kept in the item's quantity, where 0 means not a favorite,
 * and is mirrored in the local database helper. Tapping the card passes the whole item to
 * ServiceDetailActivity, and tapping the favorite icon flips both stores and rebinds the row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.utils.CityMandiDbHelper;

import app.model.CartItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdapter extends RecyclerView.Adapter {
    /**
     * Filled directly by callers. Items must be passable as an intent extra, since a card click
     * sends them whole.
     */
    public ArrayList<CartItem> services = new ArrayList<>();
    private Context context;
    CityMandiDbHelper favorites;
    private LayoutInflater inflater;

    class ServiceViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView shopImage;
        LinearLayout serviceLayout;
        AppCompatTextView shopNameText;
        AppCompatTextView ownerNameText;
        AppCompatTextView addressText;
        AppCompatImageView favoriteButton;

        public ServiceViewHolder(View view) {
            super(view);
            this.shopImage = view.findViewById(R.id.imgShop);
            this.shopNameText = view.findViewById(R.id.txtShopName);
            this.ownerNameText = view.findViewById(R.id.txtOwnerName);
            this.addressText = view.findViewById(R.id.txtFullAddress);
            this.serviceLayout = view.findViewById(R.id.llService);
            this.favoriteButton = view.findViewById(R.id.imgFavorite);
            this.serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ServiceAdapter.this.context, ServiceDetailActivity.class);
                    intent.putExtra("service", ServiceAdapter.this.services.get(getAdapterPosition()));
                    ServiceAdapter.this.context.startActivity(intent);
                }
            });
            // Flips the favorite. Quantity 0 adds a database favorite and sets quantity to 1, and
            // any other value removes it and sets 0. notifyItemChanged then rebinds the row so the
            // icon matches the new value.
            this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartItem item = ServiceAdapter.this.services.get(getAdapterPosition());
                    // "0" marks a service favorite
                    int isFav = 1;
                    if (item.getQuantity() == 0) {
                        ServiceAdapter.this.favorites.addFavorite(item.getId(), "0");
                    } else {
                        ServiceAdapter.this.favorites.removeFavorite(item.getId(), "0");
                        isFav = 0;
                    }
                    item.setQuantity(isFav);
                    ServiceAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

    public ServiceAdapter(Context context) {
        this.context = context;
        this.favorites = new CityMandiDbHelper(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ServiceViewHolder(this.inflater.inflate(R.layout.custom_services, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ServiceViewHolder mHolder = (ServiceViewHolder) holder;
        CartItem service = this.services.get(position);
        // The card reuses CartItem fields: imageUrl fills the shop name line and title fills the
        // owner line. Color "A", brand "B" and price "C" give the address "A, B, C".
        mHolder.shopNameText.setText(service.getImageUrl());
        mHolder.ownerNameText.setText(service.getTitle());
        mHolder.addressText.setText(service.getColor() + ", " + service.getBrand() + ", " + service.getPrice());
        // The note is parsed as a JSON array, and only its first object's image key is used. A
        // value starting with http is loaded as is, and any other is appended to the host prefix,
        // so "s/1.png" becomes the host prefix plus s/1.png. An empty array or a JSONException
        // falls back to the i_logo drawable.
        try {
            if (new JSONArray(service.getNote()).length() > 0) {
                JSONObject object = new JSONArray(service.getNote()).getJSONObject(0);
                String strImage = object.getString("image");
                if (strImage.startsWith("http")) {
                    mHolder.shopImage.setImageURI(strImage);
                } else {
                    mHolder.shopImage.setImageURI("http://app.example/" + object.getString("image"));
                }
            } else {
                mHolder.shopImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.i_logo));
            }
        } catch (JSONException e) {
            e.printStackTrace();
            mHolder.shopImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.i_logo));
        }
        // Quantity 0 shows ic_unfav and any other value shows ic_fav, matching the toggle in the
        // click handler.
        Resources resources;
        int iconRes;
        if (service.getQuantity() == 0) {
            resources = this.context.getResources();
            iconRes = R.drawable.ic_unfav;
        } else {
            resources = this.context.getResources();
            iconRes = R.drawable.ic_fav;
        }
        mHolder.favoriteButton.setImageDrawable(resources.getDrawable(iconRes));
    }

    @Override
    public int getItemCount() {
        return this.services.size();
    }
}
