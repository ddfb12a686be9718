package app.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.product.EditMyProductActivity;
import com.garlabex.activity.product.MyProductDetailActivity;
import com.garlabex.activity.product.MyProductListActivity;

import java.util.ArrayList;

import app.model.Event;

/**
 * Lists the user's Event items as products. Rows whose approve status is "1" get the sold switch, and
 * all other rows get the pending button. The host context must be a MyProductListActivity, because
 * the detail and switch handlers cast to it.
 */
public class MyProductAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    public ArrayList<Event> products = new ArrayList<>();

    public MyProductAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    /**
     * Returning the position gives every row its own view type, so a holder is only ever reused
     * for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ProductViewHolder viewHolder=(ProductViewHolder)holder;
        final Event product=products.get(position);

        viewHolder.name.setText(product.getName());

        // Both calls parse with the legacy rules, and the one-argument form is deprecated from API
        // 24. The description field is what fills the description view, rendered as HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            viewHolder.description.setText(Html.fromHtml(product.getDescription(),Html.FROM_HTML_MODE_LEGACY)); //for 24 api and more
        } else {
            viewHolder.description.setText(Html.fromHtml(product.getDescription())); //or for older api
        }

        // A null approve or sold status would throw on equals here. Any sold status other than
        // "0", including an empty one, counts as sold.
        if(product.getApproveStatus().equals("1"))
        {
            viewHolder.pendingButton.setVisibility(View.GONE);
            viewHolder.switchLayout.setVisibility(View.VISIBLE);
            if(product.getSoldStatus().equals("0"))
            {
                viewHolder.switchEnabled.setChecked(false);
                viewHolder.switchText.setText(R.string.product_not_sold);
            }
            else
            {
                viewHolder.switchEnabled.setChecked(true);
                viewHolder.switchText.setText(R.string.product_sold);
            }
        }else
        {
            viewHolder.switchLayout.setVisibility(View.GONE);
            viewHolder.pendingButton.setVisibility(View.VISIBLE);
        }

        viewHolder.viewDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, MyProductDetailActivity.class);
                // position is the index captured at bind time. Request code 100 is what the list
                // activity's result handler receives when the detail screen returns.
                intent.putExtra("position",position);
                // The item is looked up in the list at click time, not the one captured at bind.
                intent.putExtra("productdetail",products.get(position));
                ((MyProductListActivity)context).startActivityForResult(intent,100);
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, EditMyProductActivity.class);
                intent.putExtra("productdetail",products.get(position));
                context.startActivity(intent);
            }
        });

        viewHolder.switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // isShown() limits forwarding to a switch that is on screen. The revert runs while
                // the switch is already notifying, so CompoundButton does not call this listener
                // again. The switch shows the new state only after a later bind sets it from
                // getPhone().
                if(buttonView.isShown())
                {
                    // Restore the previous state and pass the requested state to the activity
                    viewHolder.switchEnabled.setChecked(!isChecked);
                    ((MyProductListActivity)context).updateSoldStatus(product.getId(),isChecked?1:0,position);
                }
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_my_product,parent,false);
        return new ProductViewHolder(view);
    }


    class ProductViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView name;
        AppCompatTextView description;
        AppCompatImageView editButton;
        MaterialButton pendingButton;
        RelativeLayout switchLayout;
        AppCompatTextView switchText;
        SwitchCompat switchEnabled;
        MaterialButton viewDetailButton;

        public ProductViewHolder(View itemView) {
            super(itemView);

            name= itemView.findViewById(R.id.txtProductName);
            description= itemView.findViewById(R.id.txtDescription);
            pendingButton= itemView.findViewById(R.id.txtProductPending);
            viewDetailButton= itemView.findViewById(R.id.btnViewDetail);
            editButton= itemView.findViewById(R.id.imgEdit);
            switchLayout= itemView.findViewById(R.id.rlSwitch);
            switchText= itemView.findViewById(R.id.switchText);
            switchEnabled= itemView.findViewById(R.id.switchEnabled);
        }
    }
}
