/*
 * Lists UserProfile entries as ranked rows, each with a photo, a rank number, a user name and a
 * points amount. Binding derives the rank from the row position and the amount from
 * getTotalPoints. Tapping a row passes that row's UserProfile to WalletUserActivity as the
 * userModel extra. The caller fills the public items list, and the inner click listener reads it
 * back through getOuter at tap time.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.activity.wallet.WalletUserActivity;

import app.model.UserProfile;

import java.util.ArrayList;

public class WalletLeaderboardAdapter extends RecyclerView.Adapter {

    public ArrayList<UserProfile> items;
    private Context context;
    private LayoutInflater inflater;

    public WalletLeaderboardAdapter(Context context) {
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
        // Each position is its own view type, so a holder is only recycled into the same row.
        // onCreateViewHolder does not use the type.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        WalletLeaderboardViewHolder walletHolder = (WalletLeaderboardViewHolder) holder;

        UserProfile user = items.get(position);
        // getPhoto is used as the photo path under the media host. An empty value shows the
        // profile placeholder.
        if(!user.getPhoto().equals(""))
            walletHolder.photo.setImageURI( "http://media.example/" + user.getPhoto());
        else
            walletHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_profile));
        // The rank is the position plus four, so position 0 shows "4" and position 9 shows "13".
        walletHolder.rankText.setText(String.valueOf(position+4));
        walletHolder.nameText.setText(user.getUserName());
        // getTotalPoints is parsed as a number in hundredths and divided by 100. For example, "12345"
        // shows "₹ 123.45" and "500" shows "₹ 5.0". A non-numeric value cannot be parsed.
        walletHolder.pointsText.setText("\u20B9 " + (Double.parseDouble(user.getTotalPoints())/100));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_wallet_leaderboard, parent, false);
        return new WalletLeaderboardViewHolder(view);
    }

    class WalletLeaderboardViewHolder extends RecyclerView.ViewHolder {
        /**
         * The row layout found as rlUser, whose click listener opens the user screen.
         */
        RelativeLayout layout;
        SimpleDraweeView photo;
        AppCompatTextView rankText, nameText, pointsText;


        public WalletLeaderboardViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.imgPlayer);
            rankText = itemView.findViewById(R.id.txtPlayerRank);
            nameText = itemView.findViewById(R.id.txtPlayerName);
            pointsText = itemView.findViewById(R.id.txtPlayerPoints);
            layout = itemView.findViewById(R.id.rlUser);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, WalletUserActivity.class);
                    // The whole UserProfile for the tapped position goes as one extra rather than
                    // as separate fields.
                    intent.putExtra("userModel", getOuter().items.get(getAdapterPosition()));
                    context.startActivity(intent);
                }
            });
        }
        /**
         * Lets the anonymous click listener reach the enclosing adapter's items.
         */
        final WalletLeaderboardAdapter getOuter() {
            return WalletLeaderboardAdapter.this;
        }

    }
}
