/*
 * Shows a list of Link entries, each row with a vehicle photo, vehicle number, owner name and two
 * contact buttons. RecyclerView calls onCreateViewHolder to inflate the row into a
 * MandiViewHolder, then onBindViewHolder fills it from items and wires the buttons. Each button
 * press first calls recordCount to post a counter to the service, then opens the phone dialer or a
 * WhatsApp chat for the entry's mobile number. isWhatsAppInstalled decides between opening the
 * chat and showing a toast.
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

import app.model.Link;

import java.util.ArrayList;
import java.util.HashMap;

public class MandiListAdapter extends RecyclerView.Adapter {
    /**
     * Rows are read straight from this public list on every count and bind, so callers fill it and
     * must notify the adapter before changes show.
     */
    public ArrayList<Link> items = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Used for resources, starting the dialer or chat, reading the session profile and building
     * network requests.
     */
    private Context context;

    public MandiListAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_search_mandi, parent, false);
        return new MandiViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so a holder is only recycled
        // for the same position and onCreateViewHolder can ignore viewType.
        return position;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        MandiViewHolder mHolder = (MandiViewHolder) holder;
        final Link link = items.get(position);
        // An empty image path falls back to the bundled logo; a non-empty path is appended to the
        // service base address and loaded by the drawee view.
        if (!link.getVehicleImage().equals("")) {
            mHolder.vehiclePhoto.setImageURI("http://service.example/" + link.getVehicleImage());
        } else {
            mHolder.vehiclePhoto.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        }
        mHolder.vehicleNo.setText(link.getVehicleNo());
        mHolder.ownerName.setText(link.getOwnerName());

        mHolder.callButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The counter is posted before the dialer opens, so a press is counted even if
                // dialing then fails; the pair "1","0" marks a call.
                recordCount("1", "0", link.getId());
                try {
                    // ACTION_DIAL only fills the number into the dialer, so the user still
                    // confirms the call; any failure to start it is printed and ignored.
                    Intent call = new Intent(Intent.ACTION_DIAL);
                    call.setData(Uri.parse("tel:" + link.getMobile()));
                    context.startActivity(call);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        });

        mHolder.whatsappButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recordCount("0", "1", link.getId());
                if (isWhatsAppInstalled()) {
                    Intent sendIntent = new Intent(Intent.ACTION_MAIN);
                    sendIntent.setComponent(new ComponentName("com.whatsapp", "com.whatsapp.Conversation"));
                    sendIntent.putExtra("jid", PhoneNumberUtils.stripSeparators("91" + link.getMobile()) + "@s.whatsapp.net");
                    context.startActivity(sendIntent);
                } else {
                    new SnackbarToaster().showToastLong(context, "व्हाट्सएप इंस्टॉल नहीं है। कृपया व्हाट्सएप इंस्टॉल करें");
                }
            }
        });


    }

    class MandiViewHolder extends RecyclerView.ViewHolder {
        AppCompatTextView vehicleNo, ownerName;
        WrapContentDraweeView vehiclePhoto;
        MaterialButton whatsappButton, callButton;

        public MandiViewHolder(View item) {
            super(item);
            vehicleNo = itemView.findViewById(R.id.txtVehicleNo);
            ownerName = itemView.findViewById(R.id.txtOwnerName);
            vehiclePhoto = itemView.findViewById(R.id.imgVehiclePhoto);
            callButton = itemView.findViewById(R.id.btnCall);
            whatsappButton = itemView.findViewById(R.id.btnWhatsapp);
        }
    }

    /**
     * Both callbacks are empty, so neither success nor error reaches the UI; at each call site
     * exactly one of callCount and whatsappCount is "1".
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

    private boolean isWhatsAppInstalled() {
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            pm.getPackageInfo("com.whatsapp", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

}
