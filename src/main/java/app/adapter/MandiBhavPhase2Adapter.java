/*
 * Lists Reward price rows for one mandiId fixed at construction. Each row has a name, a minimum
 * price, a maximum price and a view-rate button. Binding fills the three text columns from the
 * items list. Only the view-rate button reacts to taps: it reads the tapped row back through
 * getAdapterPosition and opens FasalBhavActivity with that row's identifiers and the adapter's
 * mandiId.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.mandibhav.FasalBhavActivity;

import app.model.Reward;

import java.util.ArrayList;

public class MandiBhavPhase2Adapter extends RecyclerView.Adapter {

    public ArrayList<Reward> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Set once in the constructor and never changed, so every view-rate tap sends this same value,
     * whichever row is tapped.
     */
    private String mandiId;

    public MandiBhavPhase2Adapter(Context context, String mandiId) {
        items = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.mandiId = mandiId;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Each position becomes its own view type, so a holder is only recycled into the same row.
        // The type is otherwise unused.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MandiBhavPhase2ViewHolder viewHolder = (MandiBhavPhase2ViewHolder) holder;

        final Reward reward = items.get(position);
        // Fasal name is the crop name. The minPrice and maxPrice getters fill the minimum and maximum
        // price columns.
        viewHolder.fasalText.setText(reward.getFasalName());
        viewHolder.minPriceText.setText(reward.getMinPrice());
        viewHolder.maxPriceText.setText(reward.getMaxPrice());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_mandi_bhav_phase2, parent, false);
        return new MandiBhavPhase2ViewHolder(view);
    }

    class MandiBhavPhase2ViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView fasalText, minPriceText, maxPriceText, viewRateButton;

        public MandiBhavPhase2ViewHolder(View itemView) {
            super(itemView);
            fasalText = itemView.findViewById(R.id.txtFasal);
            minPriceText = itemView.findViewById(R.id.txtMinPrice);
            maxPriceText = itemView.findViewById(R.id.txtMaxPrice);
            viewRateButton = itemView.findViewById(R.id.txtViewRate);
            viewRateButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row is looked up at tap time from the holder's current adapter position
                    // rather than captured during binding, so the lookup uses the list as it
                    // stands when tapped.
                    Reward reward = getOuter().items.get(getAdapterPosition());
                    Intent detailIntent = new Intent(context, FasalBhavActivity.class);
                    // getFasalId goes as fasal_id, getFasalName as fasal_name, and the adapter's
                    // mandiId as mandi_id.
                    detailIntent.putExtra("fasal_id", reward.getFasalId());
                    detailIntent.putExtra("fasal_name", reward.getFasalName());
                    detailIntent.putExtra("mandi_id", mandiId);
                    context.startActivity(detailIntent);
                }
            });
        }

        /**
         * Gives the anonymous click listener the enclosing adapter so it can read items.
         */
        final MandiBhavPhase2Adapter getOuter() {
            return MandiBhavPhase2Adapter.this;
        }
    }
}
