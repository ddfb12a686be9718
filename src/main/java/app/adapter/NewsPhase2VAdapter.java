/*
 * Binds NewsItem rows into the custom_news_phase2_v layout with image, title, date and view count,
 * and opens NewsDetailActivity with the item's fields when a row is tapped. Apart from the layout
 * it inflates, its binding matches the phase-2 news adapter line for line, and a change to the row
 * logic here is not picked up there. newsList is public and filled by the caller, and the adapter
 * never notifies itself.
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

import com.garlabex.R;
import com.garlabex.activity.news.NewsDetailActivity;
import com.garlabex.utils.WrapContentDraweeView;

import java.util.ArrayList;

import app.model.NewsItem;

public class NewsPhase2VAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Holds the rows in display order; getItemCount and onBindViewHolder both read it directly, so
     * RecyclerView must be notified whenever it changes.
     */
    public ArrayList<NewsItem> newsList = new ArrayList<>();

    public NewsPhase2VAdapter(Context context)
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
        // A distinct view type per position keeps RecyclerView from passing one row's holder to
        // another; every type still inflates the same layout.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final NewsPhase2VViewHolder viewHolder=(NewsPhase2VViewHolder) holder;
        final NewsItem newsItem=newsList.get(position);

        // An empty path falls back to the logo and a null one throws. A relative path such as
        // "img/x.jpg" is appended to the media base URL, while a full "http" or "https" address is
        // used as is.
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
            viewHolder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }

        viewHolder.title.setText(newsItem.getTitle());
        viewHolder.date.setText(newsItem.getDate());
        viewHolder.views.setText(newsItem.getNumViews());

        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All nine extras are read from the item captured when the row was bound, not
                // looked up again at click time.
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
        View view=inflater.inflate(R.layout.custom_news_phase2_v,parent,false);
        return new NewsPhase2VViewHolder(view);
    }


    class NewsPhase2VViewHolder extends RecyclerView.ViewHolder{

        WrapContentDraweeView imageView;
        AppCompatTextView title,views;
        AppCompatTextView date;
        RelativeLayout container;

        public NewsPhase2VViewHolder(View itemView) {
            super(itemView);

            imageView= itemView.findViewById(R.id.imgNews);
            title= itemView.findViewById(R.id.txtTitle);
            date= itemView.findViewById(R.id.txtDate);
            views= itemView.findViewById(R.id.txtViews);
            container= itemView.findViewById(R.id.rlNews);
        }
    }
}
