/*
 * Shows a list of Location price rows in the custom_mandi_bhav layout, with no click handling. The
 * caller owns and fills the public items list. onCreateViewHolder inflates one row layout, and
 * each holder caches its four text views for onBindViewHolder to fill.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;

import app.model.Location;

import java.util.ArrayList;

/**
 * Crop price rows built from Location objects. The name, minimum price, maximum price and high/low fill the crop,
 * minimum, maximum and high/low columns in that order.
 */
public class MandiBhavAdapter extends RecyclerView.Adapter {

    public ArrayList<Location> items;
    private LayoutInflater inflater;

    public MandiBhavAdapter(Context context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so RecyclerView only reuses a
        // holder for the same position. onCreateViewHolder inflates the same layout whatever the
        // type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MandiBhavViewHolder mandiHolder = (MandiBhavViewHolder) holder;

        // Each bind sets all four columns from this one Location, so no text from an earlier bind
        // of the holder is left showing.
        final Location location = items.get(position);
        mandiHolder.fasalText.setText(location.getName());
        mandiHolder.minPriceText.setText(location.getMinPrice());
        mandiHolder.maxPriceText.setText(location.getMaxPrice());
        mandiHolder.highLowText.setText(location.getHighLow());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_mandi_bhav, parent, false);
        return new MandiBhavViewHolder(view);
    }

    class MandiBhavViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView fasalText, minPriceText, maxPriceText, highLowText;

        public MandiBhavViewHolder(View itemView) {
            super(itemView);
            fasalText = itemView.findViewById(R.id.txtFasal);
            minPriceText = itemView.findViewById(R.id.txtMinPrice);
            maxPriceText = itemView.findViewById(R.id.txtMaxPrice);
            highLowText = itemView.findViewById(R.id.txtHighLow);
        }
    }
}
