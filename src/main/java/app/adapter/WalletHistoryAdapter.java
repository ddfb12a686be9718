package app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;

import app.model.Tag;

import java.util.ArrayList;

/**
 * Wallet transaction rows. getStatus acts as the transaction kind and getAmount as the amount.
 */
public class WalletHistoryAdapter extends RecyclerView.Adapter {

    public ArrayList<Tag> items;
    private Context context;
    private LayoutInflater inflater;

    public WalletHistoryAdapter(Context context) {
        items = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WalletHistoryViewHolder walletHolder = (WalletHistoryViewHolder) holder;

        final Tag history = items.get(position);
        walletHolder.dateText.setText(history.getDate());
        // History Name - Reason
        // History Mobile - Customer Mobile
        if(history.getStatus().equals("3") && !history.getMobile().equals("null")) {
            walletHolder.reasonText.setText(
                    history.getName() + "(Mob.-" + history.getMobile() + ")");
        }
        else
            walletHolder.reasonText.setText(history.getName());
        // Only kind "0" is a debit, shown with a minus sign in red. Every other kind, "3"
        // included, is a credit shown with a plus sign in green. For example, an amount of "50"
        // becomes "- 50 रुपये".
        if(history.getStatus().equals("0")) {
            walletHolder.pointsText.setText("- " + history.getAmount() + " रुपये");
            walletHolder.pointsText.setTextColor(context.getResources().getColor(R.color.red));
        }
        else {
            walletHolder.pointsText.setText("+ " + history.getAmount() + " रुपये");
            walletHolder.pointsText.setTextColor(context.getResources().getColor(R.color.green));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_wallet_history, parent, false);
        return new WalletHistoryViewHolder(view);
    }

    class WalletHistoryViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView reasonText, pointsText, dateText;

        public WalletHistoryViewHolder(View itemView) {
            super(itemView);
            reasonText = itemView.findViewById(R.id.txtReason);
            pointsText = itemView.findViewById(R.id.txtPoints);
            dateText = itemView.findViewById(R.id.txtDate);
        }
    }
}
