/*
 * Shows FasalBhavPriceItem rows, each with a minimum price, a maximum price and a date, in the
 * custom_fasal_bhav layout, with no click handling. Callers fill the public items list directly
 * and the adapter only reads it, so the caller must send a RecyclerView notify call for changes to
 * appear.
 */
package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;

import app.model.FasalBhavPriceItem;

import java.util.ArrayList;

public class FasalBhavAdapter extends RecyclerView.Adapter {

    public ArrayList<FasalBhavPriceItem> items;
    private LayoutInflater inflater;

    public FasalBhavAdapter(Context context) {
        items = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes every row its own view type, so RecyclerView only hands a
        // recycled holder back to the same position. onCreateViewHolder ignores the type and
        // inflates the same layout each time.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FasalBhavViewHolder fasalHolder = (FasalBhavViewHolder) holder;

        final FasalBhavPriceItem fasalBhavPriceItem = items.get(position);
        fasalHolder.minPriceText.setText(fasalBhavPriceItem.getMinPrice());
        fasalHolder.maxPriceText.setText(fasalBhavPriceItem.getMaxPrice());
        fasalHolder.dateText.setText(fasalBhavPriceItem.getDate());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_fasal_bhav, parent, false);
        return new FasalBhavViewHolder(view);
    }

    class FasalBhavViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView minPriceText, maxPriceText, dateText;

        /**
         * The three view ids are looked up once per holder here, so onBindViewHolder only has to
         * set text.
         */
        public FasalBhavViewHolder(View itemView) {
            super(itemView);
            minPriceText = itemView.findViewById(R.id.txtMinPrice);
            maxPriceText = itemView.findViewById(R.id.txtMaxPrice);
            dateText = itemView.findViewById(R.id.txtDate);
        }
    }
}
