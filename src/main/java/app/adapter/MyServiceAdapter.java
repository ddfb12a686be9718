package app.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.activity.service.EditMyServiceActivity;
import com.garlabex.activity.service.MyServiceDetailActivity;
import com.garlabex.activity.service.MyServiceListActivity;

import java.util.ArrayList;

import app.model.Product;

/**
 * Lists the user's services from Product items. Rows whose shop approve is "1" get the active switch,
 * delete and edit, and all other rows show only the approval button. The host context must be a
 * MyServiceListActivity, since delete and the switch cast to it.
 */
public class MyServiceAdapter extends RecyclerView.Adapter {

    private Context context;
    private LayoutInflater inflater;
    public ArrayList<Product> services = new ArrayList<>();

    public MyServiceAdapter(Context context)
    {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return services.size();
    }

    /**
     * A unique view type per position means a holder is only reused for the same position.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

        final ServiceViewHolder viewHolder=(ServiceViewHolder)holder;
        final Product service=services.get(position);

        viewHolder.shopName.setText(service.getShopName());
        viewHolder.category.setText(service.getCategory());

        // Both branches set the visibility of all four views, so a rebind after the shop approve value
        // changes leaves none of them in the old state. A null shop approve or shop open value throws on
        // equals.
        if(service.getShopApprove().equals("1"))
        {
            viewHolder.approvalButton.setVisibility(View.GONE);
            viewHolder.switchLayout.setVisibility(View.VISIBLE);
            viewHolder.deleteButton.setVisibility(View.VISIBLE);
            viewHolder.editButton.setVisibility(View.VISIBLE);
            // Only "0" means inactive. Any other shop open value, including an empty one, checks the switch.
            if(service.getShopOpen().equals("0"))
            {
                viewHolder.switchEnabled.setChecked(false);
                viewHolder.switchText.setText(R.string.service_deactive);
            }
            else
            {
                viewHolder.switchEnabled.setChecked(true);
                viewHolder.switchText.setText(R.string.service_active);
            }
        }else
        {
            viewHolder.switchLayout.setVisibility(View.GONE);
            viewHolder.deleteButton.setVisibility(View.GONE);
            viewHolder.editButton.setVisibility(View.GONE);
            viewHolder.approvalButton.setVisibility(View.VISIBLE);
        }

        viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletion runs only from the "हाँ" callback, after the dialog is cancelled, and
                // "नहीं" just cancels. The service id captured at bind time and the row's current
                // position at click time are passed on.
                final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                dialogBuilder.setMessage("क्या आप अपनी सर्विस हटाना चाहते है?");
                dialogBuilder.setNegativeButton("नहीं", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                dialogBuilder.setPositiveButton("हाँ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                        ((MyServiceListActivity)context).deleteService(service.getId(),viewHolder.getAdapterPosition());
                    }
                });
                dialogBuilder.show();
            }
        });

        viewHolder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, EditMyServiceActivity.class);
                // Edit and detail both send the item under "servicedetail" and use plain
                // startActivity, so no result comes back to this list.
                intent.putExtra("servicedetail",services.get(viewHolder.getAdapterPosition()));
                context.startActivity(intent);

            }
        });

        viewHolder.switchEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // This follows the same rule as the product list. Only a shown switch forwards,
                // the revert does not re-notify, and the visible state changes when a later bind
                // reads getCode().
                if(buttonView.isShown())
                {
                    // Restore the previous state and pass the requested state to the activity
                    viewHolder.switchEnabled.setChecked(!isChecked);
                    ((MyServiceListActivity)context).updateServiceEnabled(service.getId(),isChecked?1:0,viewHolder.getAdapterPosition());
                }
            }
        });

        viewHolder.viewDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent=new Intent(context, MyServiceDetailActivity.class);
                intent.putExtra("servicedetail",services.get(viewHolder.getAdapterPosition()));
                context.startActivity(intent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view=inflater.inflate(R.layout.custom_my_service,parent,false);
        return new ServiceViewHolder(view);
    }


    class ServiceViewHolder extends RecyclerView.ViewHolder{

        AppCompatTextView shopName;
        AppCompatTextView category;
        AppCompatImageView deleteButton;
        AppCompatImageView editButton;
        MaterialButton approvalButton;
        RelativeLayout switchLayout;
        AppCompatTextView switchText;
        SwitchCompat switchEnabled;
        MaterialButton viewDetailButton;

        public ServiceViewHolder(View itemView) {
            super(itemView);

            shopName= itemView.findViewById(R.id.txtShopName);
            category= itemView.findViewById(R.id.txtCategory);
            switchText= itemView.findViewById(R.id.switchText);
            switchEnabled= itemView.findViewById(R.id.switchEnabled);
            deleteButton= itemView.findViewById(R.id.imgDelete);
            editButton= itemView.findViewById(R.id.imgEdit);
            switchLayout= itemView.findViewById(R.id.rlSwitch);
            approvalButton= itemView.findViewById(R.id.txtServiceApproval);
            viewDetailButton= itemView.findViewById(R.id.btnViewDetail);
        }
    }
}
