/*
 * Shows Banner items as a pick list of news categories in the custom_news_type layout and returns
 * the tapped one to whoever started the host activity. A tap puts the item's id and type name into
 * a result intent, sets RESULT_OK and finishes the host, so the host context must be a
 * NewsTypePhase2Activity or the cast throws.
 */
package app.adapter;

import android.app.Activity;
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
import com.garlabex.activity.news.NewsTypePhase2Activity;

import java.util.ArrayList;

import app.model.Banner;

public class NewsTypePhase2Adapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    public ArrayList<Banner> newsTypes = new ArrayList<>();

    public NewsTypePhase2Adapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return newsTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every position gets its own view type, so holders are never shared between rows.
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final NewsTypePhase2ViewHolder viewHolder=(NewsTypePhase2ViewHolder) holder;
        final Banner newsType=newsTypes.get(position);

        viewHolder.title.setText(newsType.getTypeName());

        // A null image throws on equals; an empty one shows the logo, and a relative path like
        // "t.jpg" is appended to the media base URL.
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
                // Unlike the bound views, the item is fetched again by the bind-time position, so
                // the list must still have that index when the row is tapped.
                Banner item = newsTypes.get(position);
                Intent intent=new Intent();
                intent.putExtra("type_id",item.getId());
                // The result uses "type_name" where the category list adapter uses "news_type", so
                // the receiving side must read this key.
                intent.putExtra("type_name",item.getTypeName());
                ((NewsTypePhase2Activity)context).setResult(Activity.RESULT_OK,intent);
                ((NewsTypePhase2Activity) context).finish();
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_news_type,parent,false);
        return new NewsTypePhase2ViewHolder(view);
    }


    class NewsTypePhase2ViewHolder extends RecyclerView.ViewHolder{

        RelativeLayout container;
        AppCompatTextView title;
        SimpleDraweeView image;

        public NewsTypePhase2ViewHolder(View itemView) {
            super(itemView);

            container= itemView.findViewById(R.id.rlNewsType);
            title= itemView.findViewById(R.id.txtNewsType);
            image= itemView.findViewById(R.id.imgNewsType);
        }
    }
}
