/*
 * Lists notifications and, when a row is tapped, opens a screen chosen by the item's type string.
 * onBindViewHolder shows the date on every row. Type "2" rows show only the post title, while
 * other types also show the message and the image when those strings are not empty. The click
 * listener maps "0" to the item's link, "2" to the news post detail, "1" to the wallet, and "3" to
 * "6" to the vehicle, service and product list screens; any other type does nothing. Each open
 * helper builds one Intent and starts it from the adapter's context.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import app.model.NotificationItem;

import com.garlabex.R;
import com.garlabex.activity.news.NewsDetailActivity;
import com.garlabex.activity.product.MyProductListActivity;
import com.garlabex.activity.service.MyServiceListActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.wallet.WalletActivity;
import com.garlabex.utils.LoadingDialogHelper;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;

public class NotificationAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    public ArrayList<NotificationItem> items = new ArrayList<>();

    public NotificationAdapter(Context context){
        this.context = context;
        inflater = LayoutInflater.from(context);
        // Sets up the loading dialog with this context when the adapter is built.
        LoadingDialogHelper.createLoadingDialog(context);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {

        NotificationViewHolder holder = (NotificationViewHolder) viewHolder;

        NotificationItem item = items.get(i);

        holder.dateView.setText(item.getDate());

        // type "2" is a news post: it shows the post title and no message or image
        if (!item.getType().equalsIgnoreCase("2")) {

            holder.titleView.setText(item.getTitle());

            // Visibility is set in both branches because rows are recycled. A row that last showed
            // a message must hide that view again when the new item has none.
            if (!item.getMessage().equals("")) {
                holder.messageView.setText(item.getMessage());
                holder.messageView.setVisibility(View.VISIBLE);
            }else {
                holder.messageView.setVisibility(View.GONE);
            }

            if (!item.getImage().equals("")) {
                // Full http URLs are used as they are. Relative paths are appended to the server
                // base address.
                holder.imageView.setImageURI(item.getImage().startsWith("http") ? item.getImage() : "http://appserver.example/" + item.getImage());
                holder.imageView.setVisibility(View.VISIBLE);
            }else {
                holder.imageView.setVisibility(View.GONE);
            }
        }else {
            // Post rows hide both views explicitly so that a recycled row does not keep the
            // previous item's message or image.
            holder.titleView.setText(item.getPostTitle());
            holder.messageView.setVisibility(View.GONE);
            holder.imageView.setVisibility(View.GONE);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = inflater.inflate(R.layout.custom_notification, viewGroup, false);
        return new NotificationViewHolder(view);
    }

    private void openLink(String url) {
        // An empty link is ignored, so tapping a type "0" row without a link does nothing.
        // Otherwise the URL goes to whichever app handles ACTION_VIEW for it.
        if (!url.equals("")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        }
    }

    private void openWallet() {
        Intent intent = new Intent(context, WalletActivity.class);
        context.startActivity(intent);
    }

    private void openNewsDetail(String postId) {
        Intent intent = new Intent(context, NewsDetailActivity.class);
        intent.putExtra("post_id", postId);
        context.startActivity(intent);
    }

    private void openMandiVehicleList() {
        Intent intent = new Intent(context, ListMandiVehicleActivity.class);
        context.startActivity(intent);
    }

    private void openRentVehicleList() {
        Intent intent = new Intent(context, ListRentVehicleActivity.class);
        context.startActivity(intent);
    }

    private void openServiceList() {
        Intent intent = new Intent(context, MyServiceListActivity.class);
        context.startActivity(intent);
    }

    private void openProductList() {
        Intent intent = new Intent(context, MyProductListActivity.class);
        context.startActivity(intent);
    }

    class NotificationViewHolder extends RecyclerView.ViewHolder  {

        AppCompatTextView titleView, dateView, messageView;
        RelativeLayout container;
        WrapContentDraweeView imageView;

        public NotificationViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.txtTitle);
            dateView = itemView.findViewById(R.id.txtDate);
            container = itemView.findViewById(R.id.rlNotification);
            messageView = itemView.findViewById(R.id.txtMessage);
            imageView = itemView.findViewById(R.id.imgNotification);

            // opens the screen that matches the notification type
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at tap time, so the type belongs to the item the row
                    // shows now.
                    NotificationItem item = items.get(getAdapterPosition());
                    String type = item.getType();
                    // Types are compared ignoring case, which gives the same result as plain
                    // equality for these digit strings.
                    if (type.equalsIgnoreCase("0")) {
                        openLink(item.getLink());
                    } else if (type.equalsIgnoreCase("2")) {
                        openNewsDetail(item.getPostId());
                    } else if (type.equalsIgnoreCase("1")) {
                        openWallet();
                    } else if (type.equalsIgnoreCase("3")) {
                        openMandiVehicleList();
                    } else if (type.equalsIgnoreCase("4")) {
                        openRentVehicleList();
                    } else if (type.equalsIgnoreCase("5")) {
                        openServiceList();
                    } else if (type.equalsIgnoreCase("6")) {
                        openProductList();
                    }
                }
            });
        }
    }
}
