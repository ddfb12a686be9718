/*
 * Binds Banner items as news categories into the custom_news_type layout and routes a tap to the
 * next screen. Most categories go straight to NewsActivity. Type id "4" first checks the session:
 * a user who is not logged in is sent to sign-up, and a logged-in user whose profile city is "0"
 * is sent to add an address, both tagged with "from" set to "get_post". Every path carries the
 * category's type id and name.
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
import com.garlabex.activity.news.NewsActivity;
import com.garlabex.activity.user.AddAddressActivity;
import com.garlabex.activity.user.SignUpActivity;
import com.garlabex.utils.SessionPrefs;

import java.util.ArrayList;

import app.model.Banner;

/**
 * A list of news categories built from Banner items. getTypeName() is the label, getImage() is
 * the image and getId() is the type id.
 */
public class NewsTypeAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Created once per adapter and queried on each click rather than at bind, so the login and
     * city checks run at tap time.
     */
    SessionPrefs sessionManager;
    public ArrayList<Banner> newsTypes = new ArrayList<>();

    public NewsTypeAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
        sessionManager = new SessionPrefs(context);
    }

    @Override
    public int getItemCount() {
        return newsTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Per-position view types mean a holder is only rebound to its own row.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final NewsTypeViewHolder viewHolder=(NewsTypeViewHolder) holder;
        final Banner newsType=newsTypes.get(position);

        viewHolder.title.setText(newsType.getTypeName());

        // Same image rule as the news rows: empty shows the logo, "http" prefixes load directly,
        // and other paths such as "n.png" get the media base URL in front; a null image throws.
        if(!newsType.getImage().equals(""))
        {
            if(newsType.getImage().startsWith("http"))
            {
                viewHolder.image.setImageURI(newsType.getImage());
            }else
            {
                viewHolder.image.setImageURI("http://media.example/"+newsType.getImage());
            }
        }else
        {
            viewHolder.image.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }


        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the exact string "4" is gated; any other id, including "04", goes straight
                // to NewsActivity.
                if(newsType.getId().equals("4")) {
                    if (!sessionManager.isLoggedIn()) {
                        intent = new Intent(context, SignUpActivity.class);
                        intent.putExtra("from","get_post");
                    }else
                    {
                        // The profile's city must not be null, or equals throws.
                        String city = sessionManager.getProfile().get("city");

                        // With city "0" the user goes to AddAddressActivity instead; any other
                        // value opens NewsActivity.
                        if(!city.equals("0"))
                        {
                            intent = new Intent(context, NewsActivity.class);
                        }else {
                            intent = new Intent(context, AddAddressActivity.class);
                            intent.putExtra("from","get_post");
                        }
                    }
                }else
                {
                    intent = new Intent(context, NewsActivity.class);
                }
                // These extras are added after the branch, so SignUpActivity and
                // AddAddressActivity receive type_id and news_type too, alongside "from".
                intent.putExtra("type_id",newsType.getId());
                intent.putExtra("news_type",newsType.getTypeName());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_news_type,parent,false);
        return new NewsTypeViewHolder(view);
    }


    class NewsTypeViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout container;
        AppCompatTextView title;
        SimpleDraweeView image;

        public NewsTypeViewHolder(View itemView) {
            super(itemView);

            container= itemView.findViewById(R.id.rlNewsType);
            title= itemView.findViewById(R.id.txtNewsType);
            image= itemView.findViewById(R.id.imgNewsType);
        }
    }
}
