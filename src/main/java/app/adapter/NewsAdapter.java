/*
 * Binds NewsItem rows into the custom_news layout, each showing an image, title and date, and
 * opens NewsDetailActivity with the item's fields as extras when a row is tapped. The list is
 * public and the adapter never calls a notify method, so whoever changes it must do so. Images
 * follow one rule: an empty path shows the bundled logo, a path starting with "http" loads as-is,
 * and any other path is appended to a fixed media base URL.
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
import com.garlabex.activity.news.NewsDetailActivity;

import java.util.ArrayList;

import app.model.NewsItem;

public class NewsAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Read by position on every bind and count query; it starts empty, so no rows show until it is
     * filled.
     */
    public ArrayList<NewsItem> newsList = new ArrayList<>();

    public NewsAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return newsList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position makes each row its own view type, so RecyclerView only reuses a
        // holder for the same position; onCreateViewHolder ignores the type and always inflates
        // the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final NewsViewHolder viewHolder=(NewsViewHolder) holder;
        final NewsItem newsItem=newsList.get(position);

        // A null image throws on equals. Example: "pic/1.jpg" loads from the media base URL
        // followed by "pic/1.jpg", while any value starting with "http", including "https" ones,
        // is used unchanged.
        if(!newsItem.getImage().equals(""))
        {
            if(newsItem.getImage().startsWith("http"))
            {
                viewHolder.imageView.setImageURI(newsItem.getImage());
            }else
            {
                viewHolder.imageView.setImageURI("http://media.example/" + newsItem.getImage());
            }
        }else
        {
            // Because the empty case sets the logo too, every branch gives the view an image.
            viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }

        viewHolder.title.setText(newsItem.getTitle());
        viewHolder.date.setText(newsItem.getDate());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This uses the item captured at bind, not a fresh list lookup. The key names must
                // match what NewsDetailActivity looks up.
                Intent intent=new Intent(context, NewsDetailActivity.class);
                intent.putExtra("post_id", newsItem.getPostId());
                intent.putExtra("num_views", newsItem.getNumViews());
                intent.putExtra("image", newsItem.getImage());
                intent.putExtra("title", newsItem.getTitle());
                intent.putExtra("description", newsItem.getDescription());
                intent.putExtra("iframe", newsItem.getIframe());
                intent.putExtra("patrakar_name", newsItem.getPatrakarName());
                intent.putExtra("patrakar_image", newsItem.getPatrakarImage());
                intent.putExtra("patrakar_desc", newsItem.getPatrakarDesc());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_news,parent,false);
        return new NewsViewHolder(view);
    }


    class NewsViewHolder extends RecyclerView.ViewHolder{

        SimpleDraweeView imageView;
        AppCompatTextView title;
        AppCompatTextView date;
        RelativeLayout container;

        public NewsViewHolder(View itemView) {
            super(itemView);

            imageView= itemView.findViewById(R.id.imgNews);
            title= itemView.findViewById(R.id.txtTitle);
            date= itemView.findViewById(R.id.txtDate);
            container= itemView.findViewById(R.id.rlNews);
            imageView= itemView.findViewById(R.id.imgNews);
        }
    }
}
