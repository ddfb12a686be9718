/*
 * Lists LabeledValue entries as tappable rows in the custom_mandi layout, each with a label and an
 * image. Binding always fills the label, and loads an image through the SimpleDraweeView only when
 * the entry has one. Tapping a row opens MandiBhavPhase2Activity with the tapped entry's code and
 * label. It also passes the whole items list, so the next screen receives every entry and not just
 * the chosen one.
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
import com.garlabex.activity.mandibhav.MandiBhavPhase2Activity;

import app.model.LabeledValue;

import java.util.ArrayList;

public class MandiAdapter extends RecyclerView.Adapter {

    public ArrayList<LabeledValue> items;
    private Context context;
    private LayoutInflater inflater;

    public MandiAdapter(Context context) {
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
        // Each position is its own view type, so a holder is only recycled back into the same row.
        // The viewType argument is not used when inflating.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        MandiViewHolder viewHolder = (MandiViewHolder) holder;
        LabeledValue mandi = items.get(position);
        viewHolder.nameText.setText(mandi.getLabel());
        // An empty image value leaves the view as it is. A value starting with "http" is used as a
        // full address. Any other value is appended to the fixed media host, so "a.png" becomes
        // the host followed by "a.png".
        if(!mandi.getImage().equals("")) {
            viewHolder.image.setImageURI(mandi.getImage().startsWith("http")?mandi.getImage():
                    "http://media.example/" + mandi.getImage());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_mandi, parent, false);
        return new MandiViewHolder(view);
    }

    class MandiViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout layout;
        SimpleDraweeView image;
        AppCompatTextView nameText;

        public MandiViewHolder(View itemView) {
            super(itemView);
            layout =  itemView.findViewById(R.id.rlMandi);
            image = itemView.findViewById(R.id.imgMandi);
            nameText = itemView.findViewById(R.id.txtMandi);
            layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    LabeledValue mandi = getOuter().items.get(getAdapterPosition());
                    Intent detailIntent = new Intent(context, MandiBhavPhase2Activity.class);
                    // The entry's code, not its label, goes out as mandi_id.
                    detailIntent.putExtra("mandi_id", mandi.getCode());
                    detailIntent.putExtra("mandi_name", mandi.getLabel());
                    // This is the adapter's own list, sent whole as one extra under mandi_list.
                    detailIntent.putExtra("mandi_list", items);
                    context.startActivity(detailIntent);
                }
            });
        }

        final MandiAdapter getOuter() {
            return MandiAdapter.this;
        }

    }
}
