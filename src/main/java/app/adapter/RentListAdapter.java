/*
 * Lists rental Customer entries, each row showing a vehicle photo, owner name, brand, seat count
 * and a rate with call and WhatsApp buttons. RecyclerView creates a RentViewHolder per row from
 * custom_search_rent and onBindViewHolder fills it from items, hiding the brand or seats view when
 * that field is empty or "0". The rate suffix is chosen from the entry's name: two names get a
 * per-hour suffix, all others per-km. Button presses first post a counter via recordCount, then
 * open the dialer or a WhatsApp chat, the latter only when isWhatsAppInstalled finds the app.
 */
package app.adapter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.garlabex.R;
import com.garlabex.utils.SelectionListener;
import com.garlabex.utils.SessionPrefs;
import com.garlabex.utils.SnackbarToaster;
import com.garlabex.utils.VolleyApi;
import com.garlabex.utils.WrapContentDraweeView;

import app.model.Customer;

import java.util.ArrayList;
import java.util.HashMap;

public class RentListAdapter extends RecyclerView.Adapter {
    /**
     * The adapter reads this public list directly, so callers fill it and notify the adapter after
     * changes.
     */
    public ArrayList<Customer> items = new ArrayList<>();
    private LayoutInflater inflater;
    private Context context;

    public RentListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_search_rent, parent, false);
        return new RentViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The position doubles as view type, so each holder is only reused for its own position.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        RentViewHolder mHolder = (RentViewHolder) holder;
        final Customer customer = items.get(position);
        // A non-empty image path is loaded from the service base address; an empty path shows the
        // bundled logo.
        if (!customer.getVehicleImage().equals("")) {
            mHolder.vehiclePhoto.setImageURI("http://service.example/" + customer.getVehicleImage());
        } else {
            mHolder.vehiclePhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }
        mHolder.ownerName.setText(customer.getOwnerName());
        // An empty brand hides the view with GONE, so the row collapses that space; the view is
        // never made visible again in this method.
        if (!customer.getBrand().equals(""))
            mHolder.brand.setText(customer.getBrand());
        else
            mHolder.brand.setVisibility(View.GONE);
        // Seats "0" hides the view; otherwise "7" becomes "7 Seater".
        if (!customer.getSeats().equals("0"))
            mHolder.seats.setText(customer.getSeats() + " Seater");
        else
            mHolder.seats.setVisibility(View.GONE);
        // The name is compared case-insensitively with two Hindi names; a match gives the per-hour
        // suffix, e.g. rate 500 becomes "500 रु. प्रति घंटे", and anything else the per-km suffix.
        if (customer.getName().equalsIgnoreCase("ट्रैक्टर") || customer.getName().equalsIgnoreCase("जेसीबी"))
            mHolder.rate.setText(customer.getRate() + " रु. प्रति घंटे");
        else
            mHolder.rate.setText(customer.getRate() + " रु. प्रति किमी");
        mHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The call counter is posted before the dialer starts, using the customer's id as
                // vehicleid.
                recordCount("1", "0", customer.getId());
                try {
                    // ACTION_DIAL opens the dialer with the number prefilled; any failure is
                    // printed and the press is otherwise ignored.
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + customer.getMobile()));
                    context.startActivity(call);

                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        mHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordCount("0", "1", customer.getId());
                if (isWhatsAppInstalled()) {
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91" + customer.getMobile()) + "@s.whatsapp.net");
                    context.startActivity(sendIntent);
                } else {
                    new SnackbarToaster().showToastLong(context, "व्हाट्सएप इंस्टॉल नहीं है। कृपया व्हाट्सएप इंस्टॉल करें");
                }
            }
        });


    }

    class RentViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView ownerName, brand, seats, rate;
        WrapContentDraweeView vehiclePhoto;
        MaterialButton whatsappButton, callButton;

        public RentViewHolder(View item) {
            super(item);
            ownerName = itemView.findViewById(R.id.txtOwnerName);
            vehiclePhoto = itemView.findViewById(R.id.imgVehiclePhoto);
            brand = itemView.findViewById(R.id.txtBrand);
            seats = itemView.findViewById(R.id.txtNumSeat);
            rate = itemView.findViewById(R.id.txtRate);
            callButton = itemView.findViewById(R.id.btnCall);
            whatsappButton = itemView.findViewById(R.id.btnWhatsapp);
        }
    }

    /**
     * Posts the two count flags, the session profile id and the given id; the empty callbacks mean
     * the result is never used.
     */
    private void recordCount(String callCount, String whatsappCount, String vehicleId) {
        HashMap map = new HashMap();
        map.put("call_count", callCount);
        map.put("whatsapp_count", whatsappCount);
        map.put("profileid", new SessionPrefs(context).getProfile().get("profileid"));
        map.put("vehicleid", vehicleId);
        new VolleyApi(context, "http://service.example/apprelease3/addCount/", map, new SelectionListener() {
            @Override
            public void onError(String tag) {

            }

            @Override
            public void onResponse(String tag) {

            }
        }).sendRequest();
    }

    /**
     * getPackageInfo throws NameNotFoundException for an absent package, turned into false here.
     */
    private boolean isWhatsAppInstalled() {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
