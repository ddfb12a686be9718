package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.garlabex.R;
import com.garlabex.activity.doubt.DoubtChatActivity;
import com.garlabex.utils.SessionPrefs;

import app.model.Order;

import java.util.ArrayList;

/**
 * Row list for doubt conversations, backed by the public doubts list that callers fill and then
 * notify. Each row's click lowers the unread total stored in SessionPrefs, so a row's status and
 * that stored total have to stay consistent.
 */
public class DoubtListAdapter extends RecyclerView.Adapter {

    public ArrayList<Order> doubts;
    private Context context;
    private LayoutInflater inflater;
    SessionPrefs sessionManager;

    public DoubtListAdapter(Context context) {
        doubts = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        sessionManager = new SessionPrefs(context);
    }

    @Override
    public int getItemCount() {
        return doubts.size();
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DoubtViewHolder doubtHolder = (DoubtViewHolder) holder;
        Order doubt = doubts.get(position);
        doubtHolder.titleText.setText(doubt.getTitle());
        doubtHolder.dateText.setText(doubt.getDate());
        // An unread count of "0" means nothing unread and hides the badge. Any other count is shown as
        // the badge text.
        if(doubt.getUnreadCount().equals("0"))
            doubtHolder.unreadText.setVisibility(View.GONE);
        else
            doubtHolder.unreadText.setVisibility(View.VISIBLE);
        doubtHolder.unreadText.setText(doubt.getUnreadCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_doubt_list, parent, false);
        return new DoubtViewHolder(view);
    }

    class DoubtViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        AppCompatTextView titleText;
        AppCompatTextView dateText;
        AppCompatTextView unreadText;

        public DoubtViewHolder(View itemView) {
            super(itemView);
            layout =  itemView.findViewById(R.id.rlDoubt);
            titleText = itemView.findViewById(R.id.txtTitle);
            dateText = itemView.findViewById(R.id.txtDate);
            unreadText = itemView.findViewById(R.id.txtUnreadMessage);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Order doubt = getOuter().doubts.get(getAdapterPosition());
                    // Subtracts this row's unread count from the stored chat_count total. For
                    // example, a stored "7" and an unread count of "3" give "4". Both values must parse
                    // as whole numbers.
                    int totalUnreadMessages = Integer.parseInt((sessionManager.getProfile().get("chat_count"))) - Integer.parseInt(doubt.getUnreadCount());
                    sessionManager.setChatCount(String.valueOf(totalUnreadMessages));
                    // Zeroing the unread count after subtracting means a second tap subtracts nothing.
                    // notifyItemChanged rebinds the row, so the badge hides.
                    doubt.setUnreadCount("0");
                    getOuter().notifyItemChanged(getAdapterPosition());
                    // Each extra key takes its value from the getter beside it. doubt_message and
                    // doubt_image come from getMessage and getPhoto.
                    Intent detailIntent = new Intent(context, DoubtChatActivity.class);
                    detailIntent.putExtra("doubt_id", doubt.getId());
                    detailIntent.putExtra("doubt_title", doubt.getTitle());
                    detailIntent.putExtra("doubt_message", doubt.getMessage());
                    detailIntent.putExtra("doubt_image", doubt.getPhoto());
                    detailIntent.putExtra("doubt_date", doubt.getDate());
                    context.startActivity(detailIntent);
                }
            });
        }
        final DoubtListAdapter getOuter() {
            return DoubtListAdapter.this;
        }
    }
}
