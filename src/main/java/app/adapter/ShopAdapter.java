/*
 * Lists shops as cards with a picture, a views line, name, owner and address lines and a favorite
 * toggle, inflating whatever layout id the caller passes. As in the service list, the picture
 * comes from the first object of the JSON array in the item's note. The favorite state lives in
 * the item's quantity and in the local database helper. Tapping a card opens ServiceDetailActivity
 * with the whole item, while the favorite icon flips both favorite stores and rebinds that row.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.service.ServiceDetailActivity;
import com.garlabex.utils.CityMandiDbHelper;
import com.garlabex.utils.WrapContentDraweeView;

import app.model.CartItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopAdapter extends RecyclerView.Adapter {
    public ArrayList<CartItem> shops = new ArrayList<>();
    private Context context;
    /**
     * Layout inflated for every row. It must provide imgShop, txtShopName, txtOwnerName,
     * txtFullAddress, txtViews, rlServices and imgFavorite, because the holder uses them without
     * null checks.
     */
    private int layoutResId;
    private LayoutInflater inflater;
    CityMandiDbHelper favorites;

    class ShopViewHolder extends RecyclerView.ViewHolder {
        WrapContentDraweeView shopImage;
        AppCompatTextView shopNameText;
        AppCompatTextView ownerNameText;
        AppCompatTextView addressText;
        AppCompatTextView viewsText;
        RelativeLayout serviceLayout;
        AppCompatImageView favoriteButton;

        public ShopViewHolder(View view) {
            super(view);
            this.shopImage = view.findViewById(R.id.imgShop);
            this.shopNameText = view.findViewById(R.id.txtShopName);
            this.ownerNameText = view.findViewById(R.id.txtOwnerName);
            this.addressText = view.findViewById(R.id.txtFullAddress);
            this.viewsText = view.findViewById(R.id.txtViews);
            this.serviceLayout = view.findViewById(R.id.rlServices);
            this.favoriteButton = view.findViewById(R.id.imgFavorite);
            this.serviceLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(ShopAdapter.this.context, ServiceDetailActivity.class);
                    intent.putExtra("service", ShopAdapter.this.shops.get(getAdapterPosition()));
                    ShopAdapter.this.context.startActivity(intent);
                }
            });
            // Quantity 0 means not yet a favorite: the item is added to the database and quantity
            // becomes 1. Any other quantity removes it and resets to 0, after which the row is
            // rebound to redraw its icon.
            this.favoriteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CartItem item = ShopAdapter.this.shops.get(getAdapterPosition());
                    // "0" marks a service favorite
                    int isFav = 1;
                    if (item.getQuantity() == 0) {
                        ShopAdapter.this.favorites.addFavorite(item.getId(), "0");
                    } else {
                        ShopAdapter.this.favorites.removeFavorite(item.getId(), "0");
                        isFav = 0;
                    }
                    item.setQuantity(isFav);
                    ShopAdapter.this.notifyItemChanged(getAdapterPosition());
                }
            });
        }
    }

    public ShopAdapter(Context context, int layoutResId) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.favorites = new CityMandiDbHelper(context);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ShopViewHolder(this.inflater.inflate(this.layoutResId, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ShopViewHolder mHolder = (ShopViewHolder) holder;
        CartItem service = this.shops.get(position);
        // Catches any Exception, not just JSONException, so any failure while reading the note or
        // its first image falls back to the i_logo drawable, and so does an empty array. Image
        // values starting with http are used as is, and others are put after the host prefix.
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
        } catch (Exception e) {
            e.printStackTrace();
            mHolder.shopImage.setImageDrawable(this.context.getResources().getDrawable(R.drawable.i_logo));
        }
        // The views line shows the item's sku, and imageUrl and title fill the name and owner
        // lines. The address joins color, brand and price with ", ".
        mHolder.viewsText.setText(service.getSku());
        mHolder.shopNameText.setText(service.getImageUrl());
        mHolder.ownerNameText.setText(service.getTitle());
        mHolder.addressText.setText(service.getColor() + ", " + service.getBrand() + ", " + service.getPrice());
        Resources resources;
        int iconRes;
        // Quantity 0 picks ic_unfav and anything else picks ic_fav, the same rule the click
        // handler flips.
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
        return this.shops.size();
    }
}
