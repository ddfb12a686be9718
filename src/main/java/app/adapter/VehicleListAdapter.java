/*
 * Lists VehicleDetail rows for either mandi or rent vehicles, chosen once by the vehicleType
 * string passed at construction. Each bind shows the photo, type and number, picks which controls
 * to show by approval state, and wires four actions: delete with confirmation, enable switch, view
 * detail and update journey. Delete and the switch hand their work back to the hosting list
 * activity by casting context. So context must be a ListMandiVehicleActivity when vehicleType is
 * "mandi" and a ListRentVehicleActivity otherwise. Detail and update open separate screens,
 * choosing the mandi or rent version by the same string.
 */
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
import com.garlabex.activity.vehicle.DetailMandiVehicleActivity;
import com.garlabex.activity.vehicle.DetailRentVehicleActivity;
import com.garlabex.activity.vehicle.ListMandiVehicleActivity;
import com.garlabex.activity.vehicle.ListRentVehicleActivity;
import com.garlabex.activity.vehicle.UpdateMandiVehicleJourneyActivity;
import com.garlabex.activity.vehicle.UpdateRentVehicleJourneyActivity;
import com.garlabex.utils.WrapContentDraweeView;

import app.model.VehicleDetail;

import java.util.ArrayList;

public class VehicleListAdapter extends RecyclerView.Adapter {

    public ArrayList<VehicleDetail> vehicles;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Only "mandi" selects the mandi screens and activity calls. Any other value takes the rent
     * path.
     */
    String vehicleType;

    public VehicleListAdapter(Context context, String vehicleType) {
        vehicles = new ArrayList<>();
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.vehicleType = vehicleType;
    }

    @Override
    public int getItemCount() {
        return vehicles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Returning the position gives every row its own view type, so holders are only recycled
        // into the same position. onCreateViewHolder ignores it.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        final VehicleViewHolder vehicleHolder = (VehicleViewHolder) holder;

        // The listeners below are created anew on every bind and capture this item and this
        // position. A tap therefore acts on the row as it was bound.
        final VehicleDetail vehicleDetail = vehicles.get(position);

        // A non-empty photo is always prefixed with the media host, with no check for a full
        // address. An empty one shows the i_logo drawable instead.
        if(!vehicleDetail.getPhoto().equals(""))
            vehicleHolder.photo.setImageURI( "http://media.example/" + vehicleDetail.getPhoto());
        else
            vehicleHolder.photo.setImageDrawable(context.getResources().getDrawable(R.drawable.i_logo));
        vehicleHolder.typeText.setText(vehicleDetail.getVehicleType());
        vehicleHolder.numberText.setText(vehicleDetail.getVehicleNumber());
        // Only "1" counts as approved. Approved rows hide the approval button and show the switch,
        // the delete icon and the update layout. Any other value shows only the approval button.
        if(vehicleDetail.getApproved().equals("1")) {
            vehicleHolder.approvalButton.setVisibility(View.GONE);
            vehicleHolder.switchLayout.setVisibility(View.VISIBLE);
            vehicleHolder.deleteButton.setVisibility(View.VISIBLE);
            vehicleHolder.updateLayout.setVisibility(View.VISIBLE);
            // Only "0" unchecks the switch with the inactive text. Any other enabled value shows
            // it checked with the active text.
            if (vehicleDetail.getEnabled().equals("0")) {
                vehicleHolder.enabledSwitch.setChecked(false);
                vehicleHolder.switchText.setText(R.string.vehicle_deactive_);
            } else {
                vehicleHolder.enabledSwitch.setChecked(true);
                vehicleHolder.switchText.setText(R.string.vehicle_active_);
            }
        }
        else{
            vehicleHolder.switchLayout.setVisibility(View.GONE);
            vehicleHolder.deleteButton.setVisibility(View.GONE);
            vehicleHolder.updateLayout.setVisibility(View.GONE);
            vehicleHolder.approvalButton.setVisibility(View.VISIBLE);
        }

        vehicleHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getString(R.string.vehicle_delete));
                builder.setMessage(context.getString(R.string.vehicle_delete_message));
                builder.setPositiveButton(context.getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The dialog closes first, then the list activity is asked to
                                // delete by id and bound position. The adapter's own list is not
                                // changed here.
                                dialog.cancel();
                                if (vehicleType.equals("mandi")) {
                                    ((ListMandiVehicleActivity)context).deleteVehicle(vehicleDetail.getId(), position);
                                }
                                else {
                                    ((ListRentVehicleActivity)context).deleteVehicle(vehicleDetail.getId(), position);
                                }
                            }
                        });
                // No only closes the dialog, and nothing is sent to the activity.
                builder.setNegativeButton(context.getString(R.string.no),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        });
                builder.show();
            }
        });

        vehicleHolder.enabledSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                // isShown is false while the switch or any of its ancestors is hidden or detached.
                // For unapproved rows the switch layout is GONE, so setChecked calls on those rows
                // never reach the activity.
                if(buttonView.isShown()) {
                    // The switch is put back to its prior state at once. Only the requested state
                    // goes to the activity, as 1 for on and 0 for off, together with the row's id
                    // and position.
                    vehicleHolder.enabledSwitch.setChecked(!isChecked);
                    if (vehicleType.equals("mandi")) {
                        ((ListMandiVehicleActivity) context).setVehicleEnabled(vehicleDetail.getId(), isChecked?1:0, position);
                    } else {
                        ((ListRentVehicleActivity) context).setVehicleEnabled(vehicleDetail.getId(), isChecked?1:0, position);
                    }
                }
            }
        });

        vehicleHolder.detailButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Builds a new VehicleDetail from eighteen of the bound item's getters, in
                // constructor order, and sends that object as the vehicledetail extra.
                VehicleDetail vehicle = new VehicleDetail(
                        vehicleDetail.getId(),
                        vehicleDetail.getVehicleType(),
                        vehicleDetail.getPhoto(),
                        vehicleDetail.getOwnerName(),
                        vehicleDetail.getVehicleNumber(),
                        vehicleDetail.getRcPhotoUrl(),
                        vehicleDetail.getEnabled(),
                        vehicleDetail.getApproved(),
                        vehicleDetail.getBrand(),
                        vehicleDetail.getSeatCount(),
                        vehicleDetail.getRate(),
                        vehicleDetail.getJourneyId(),
                        vehicleDetail.getFromCity(),
                        vehicleDetail.getFromTehsil(),
                        vehicleDetail.getFromGram(),
                        vehicleDetail.getToMandi(),
                        vehicleDetail.getStartDate(),
                        vehicleDetail.getJourneyType()
                )  ;
                Intent detailIntent;
                if (vehicleType.equals("mandi")) {
                    detailIntent = new Intent(context, DetailMandiVehicleActivity.class);
                }
                else
                   detailIntent = new Intent(context, DetailRentVehicleActivity.class);
                detailIntent.putExtra("vehicledetail", vehicle);
                context.startActivity(detailIntent);
            }
        });

        vehicleHolder.updateJourneyButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent detailIntent;
                // Only the mandi screen also gets to_mandi, startdate and journeytype. Both
                // screens get the journey id and the three from-place extras added after the
                // branch.
                if (vehicleType.equals("mandi")) {
                    detailIntent = new Intent(context, UpdateMandiVehicleJourneyActivity.class);
                    detailIntent.putExtra("to_mandi", vehicleDetail.getToMandi());
                    detailIntent.putExtra("startdate", vehicleDetail.getStartDate());
                    detailIntent.putExtra("journeytype", vehicleDetail.getJourneyType());
                }
                else
                    detailIntent = new Intent(context, UpdateRentVehicleJourneyActivity.class);

                detailIntent.putExtra("journeyid", vehicleDetail.getJourneyId());
                detailIntent.putExtra("from_city", vehicleDetail.getFromCity());
                detailIntent.putExtra("from_tehsil", vehicleDetail.getFromTehsil());
                detailIntent.putExtra("from_gram", vehicleDetail.getFromGram());
                context.startActivity(detailIntent);
            }
        });

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.custom_vehicle, parent, false);
        return new VehicleViewHolder(view);
    }

    /**
     * Holds every control the bind step shows, hides or wires. All visibility and listeners are
     * set in onBindViewHolder, not here.
     */
    class VehicleViewHolder extends RecyclerView.ViewHolder {
        WrapContentDraweeView photo;
        AppCompatTextView typeText, numberText;
        MaterialButton approvalButton, detailButton, updateJourneyButton;
        RelativeLayout switchLayout, updateLayout;
        AppCompatTextView switchText;
        SwitchCompat enabledSwitch;
        AppCompatImageView deleteButton;

        public VehicleViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.imgVehiclePhoto);
            typeText = itemView.findViewById(R.id.txtVehicleType);
            numberText = itemView.findViewById(R.id.txtVehicleNo);
            approvalButton = itemView.findViewById(R.id.txtVehicleApproval);
            switchLayout = itemView.findViewById(R.id.rlSwitch);
            switchText = itemView.findViewById(R.id.switchText);
            enabledSwitch = itemView.findViewById(R.id.switchEnabled);
            deleteButton = itemView.findViewById(R.id.imgDelete);
            updateLayout = itemView.findViewById(R.id.rlViewUpdate);
            detailButton = itemView.findViewById(R.id.btnViewDetail);
            updateJourneyButton = itemView.findViewById(R.id.btnUpdateJourney);
        }
    }
}
