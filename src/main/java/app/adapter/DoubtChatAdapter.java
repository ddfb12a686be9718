/*
 * Renders a chat thread in which each message row carries both a user bubble and an admin bubble,
 * and binding shows only the one that matches the sender. Within the shown bubble a message can be
 * text, an image or both. Images are loaded from a path placed after the app host prefix. Tapping
 * either image opens ImageZoomActivity on that one picture, and callers fill messages directly,
 * which drives both the count and binding.
 */
package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.garlabex.R;
import com.garlabex.activity.ImageZoomActivity;

import app.model.DoubtChatItem;

import java.util.ArrayList;

public class DoubtChatAdapter extends RecyclerView.Adapter {

    public ArrayList<DoubtChatItem> messages = new ArrayList();
    private Context context;
    private LayoutInflater inflater;

    /**
     * Holds views for both sides of one inflated row, and the side not needed is hidden on each
     * bind.
     */
    class DoubtChatViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView adminImage;
        SimpleDraweeView userImage;

        LinearLayout adminLayout;
        LinearLayout userLayout;
        AppCompatTextView adminDateText;

        AppCompatTextView adminMessageText;
        AppCompatTextView userDateText;
        AppCompatTextView userMessageText;

        public DoubtChatViewHolder(View view) {
            super(view);
            this.userLayout = view.findViewById(R.id.llUser);
            this.userImage = view.findViewById(R.id.imgImageUser);
            this.userMessageText = view.findViewById(R.id.txtMessageUser);
            this.userDateText = view.findViewById(R.id.txtDateUser);
            this.adminLayout = view.findViewById(R.id.llAdmin);
            this.adminImage = view.findViewById(R.id.imgImageAdmin);
            this.adminMessageText = view.findViewById(R.id.txtMessageAdmin);
            this.adminDateText = view.findViewById(R.id.txtDateAdmin);
            // Both listeners read the message at the holder's current adapter position at click
            // time, not the one it was bound with. They open the zoom screen with a one-item list
            // used for both the full and the thumbnail images, starting at frame 0, and the image
            // value is passed as stored on the item.
            this.userImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoubtChatItem doubtChatItem = DoubtChatAdapter.this.messages.get(getAdapterPosition());
                    ArrayList<String> images = new ArrayList();
                    images.add(doubtChatItem.getImage());
                    Intent intent = new Intent(DoubtChatAdapter.this.context, ImageZoomActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putStringArrayListExtra("thumb_images", images);
                    intent.putExtra("frame_position", 0);
                    DoubtChatAdapter.this.context.startActivity(intent);
                }
            });
            this.adminImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DoubtChatItem doubtChatItem = DoubtChatAdapter.this.messages.get(getAdapterPosition());
                    ArrayList<String> images = new ArrayList();
                    images.add(doubtChatItem.getImage());
                    Intent intent = new Intent(DoubtChatAdapter.this.context, ImageZoomActivity.class);
                    intent.putStringArrayListExtra("images", images);
                    intent.putStringArrayListExtra("thumb_images", images);
                    intent.putExtra("frame_position", 0);
                    DoubtChatAdapter.this.context.startActivity(intent);
                }
            });
        }
    }

    public DoubtChatAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new DoubtChatViewHolder(this.inflater.inflate(R.layout.custom_doubt_chat_list, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        // The cast holds because onCreateViewHolder only creates DoubtChatViewHolder instances.
        DoubtChatViewHolder mHolder = (DoubtChatViewHolder) holder;
        DoubtChatItem model = this.messages.get(i);
        LinearLayout shownLayout;
        // Sender "0" is shown on the user side, anything else on the admin side
        if (model.getSenderType().equals("0")) {
            mHolder.userDateText.setText(model.getDate());
            // There are three cases, chosen by which field is empty: no image gives text only, an
            // image with an empty message gives the image only, and both give both. For example,
            // image "a.jpg" with message "hi" loads the host prefix plus a.jpg above the text
            // "hi". Visibility is set in every branch because a recycled holder may still carry
            // another case's state.
            if (model.getImage().equals("")) {
                mHolder.userMessageText.setText(model.getMessage());
                mHolder.userImage.setVisibility(View.GONE);
                mHolder.userMessageText.setVisibility(View.VISIBLE);
            } else if (model.getMessage().equals("")) {
                mHolder.userImage.setImageURI("http://app.example/" + model.getImage());
                mHolder.userMessageText.setVisibility(View.GONE);
                mHolder.userImage.setVisibility(View.VISIBLE);
            } else {
                mHolder.userImage.setImageURI("http://app.example/" + model.getImage());
                mHolder.userMessageText.setText(model.getMessage());
                mHolder.userMessageText.setVisibility(View.VISIBLE);
                mHolder.userImage.setVisibility(View.VISIBLE);
            }
            // The opposite side is hidden here and the chosen one made visible at the end, because
            // a recycled holder may come from a message of the other sender.
            mHolder.adminLayout.setVisibility(View.GONE);
            shownLayout = mHolder.userLayout;
        } else {
            // Same three cases as on the user side, applied to the admin views.
            mHolder.adminDateText.setText(model.getDate());
            if (model.getImage().equals("")) {
                mHolder.adminMessageText.setText(model.getMessage());
                mHolder.adminImage.setVisibility(View.GONE);
                mHolder.adminMessageText.setVisibility(View.VISIBLE);
            } else if (model.getMessage().equals("")) {
                mHolder.adminImage.setImageURI("http://app.example/" + model.getImage());
                mHolder.adminMessageText.setVisibility(View.GONE);
                mHolder.adminImage.setVisibility(View.VISIBLE);
            } else {
                mHolder.adminImage.setImageURI("http://app.example/" + model.getImage());
                mHolder.adminMessageText.setText(model.getMessage());
                mHolder.adminMessageText.setVisibility(View.VISIBLE);
                mHolder.adminImage.setVisibility(View.VISIBLE);
            }
            mHolder.userLayout.setVisibility(View.GONE);
            shownLayout = mHolder.adminLayout;
        }
        // One visibility call covers both branches, since shownLayout holds whichever side was
        // chosen.
        shownLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return this.messages.size();
    }
}
