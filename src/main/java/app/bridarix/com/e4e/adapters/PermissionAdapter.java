/*
 * Shows permission notes as cards in a RecyclerView and lets the current user accept or decline
 * each one. onBindViewHolder fills a recycled PermissionViewHolder from the Permission at that
 * position and tags the holder onto its clickable views, so the three shared click listeners can
 * find the row again. Accept and decline both pass the same date checks and then open
 * showConfirmDialog, whose OK button hands off to StatusClickListener. That class reads this
 * adapter's permissions, activity and isParent. After a successful request it calls
 * setAcceptedState or setRejectedState and writes the new status into the model.
 */
package app.bridarix.com.e4e.adapters;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.MessageDialog;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DateFormatter;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.ExpandableTextView;

import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.ButtonFlat;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PermissionAdapter extends RecyclerView.Adapter<PermissionAdapter.PermissionViewHolder> {

    /**
     * Backing list, used by reference: the listeners, the bind code and StatusClickListener all
     * index into it by adapter position, and answered statuses and the expanded state of
     * descriptions are written back into its items.
     */
    List<Permission> permissions;
    private Context context;
    /**
     * Highest position whose card has played the entry animation; it starts at -1 so that position
     * 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Used for inflation, resources, dialogs and preferences, and read directly by
     * StatusClickListener.
     */
    Activity activity;
    /**
     * True when the signed-in user is a parent; it picks which of the receiver's two statuses is
     * shown and updated, and which id and type StatusClickListener sends.
     */
    Boolean isParent;

    public PermissionAdapter(List<Permission> permissions, Context context, Activity activity) {
        this.permissions = permissions;
        this.context = context;
        this.activity = activity;
        // The role is read once here from the activity's preferences, and a missing UserParentType
        // key counts as a student; a later change to that preference reaches only a newly built
        // adapter.
        SharedPreferences pref = AppUtils.getActivityPreferences(activity);
        if (pref.getBoolean("UserParentType", false)) {
            isParent = true;
        } else {
            isParent = false;
        }

    }

    @Override
    public PermissionViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View itemView = LayoutInflater.from(activity)
                .inflate(R.layout.permission_note_layout, viewGroup, false);
        return new PermissionViewHolder(itemView);
    }


    /**
     * Shared by every row's description and body layout. It flips the collapsed flag on the view
     * and redraws it, then flips the model's descriptionExtended, so onBindViewHolder restores the
     * same state when the row is rebound after scrolling.
     */
    View.OnClickListener descriptionToggleListener = new View.OnClickListener() {

        @Override

        public void onClick(View v) {

            // The tag set in onBindViewHolder gives back the row's holder, and from it the current
            // position.
            PermissionViewHolder holder = (PermissionViewHolder) v.getTag();
            int position = holder.getPosition();
            holder.descriptionText.collapsed = !holder.descriptionText.collapsed;
            holder.descriptionText.updateText();
            permissions.get(position).setDescriptionExtended(!permissions.get(position).getDescriptionExtended());

        }

    };

    /**
     * An answer is allowed only while the start date lies ahead: for a start 60000 ms from now the
     * difference is 60000 > 0 and the checks continue, while a null or past start shows the
     * start-date message. Within that window, a deadline that is absent or still ahead opens the
     * confirmation with state 2, and any other set deadline shows the deadline-reached message.
     */
    View.OnClickListener acceptListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            PermissionViewHolder holder = (PermissionViewHolder) v.getTag();
            int position = holder.getPosition();
            if (permissions.get(position).getStartDate() != null &&
                    (permissions.get(position).getStartDate()
                            - System.currentTimeMillis()) > 0) {

                if (permissions.get(position).getLastReservationDate() != null && !permissions.get(position).getLastReservationDate().equals(0) &&
                        (permissions.get(position).getLastReservationDate()
                                - System.currentTimeMillis()) > 0) {
                    // The row title is passed so the confirmation question can name the note; the
                    // student id comes from the globally selected student.
                    showConfirmDialog(AppConstants.selectedStudent.getId(), holder, position, 2, holder.titleText.getText().toString());
                } else {
                    if (permissions.get(position).getLastReservationDate() == null) {
                        showConfirmDialog(AppConstants.selectedStudent.getId(), holder, position, 2, holder.titleText.getText().toString());

                    } else {

                        new MessageDialog(activity,
                                activity.getResources()
                                        .getString(R.string.permission_note_deadline_reached_title),
                                activity.getResources()
                                        .getString(R.string.permission_note_deadline_reached_body))
                                .show();
                    }
                }
            } else {
                new MessageDialog(activity,
                        activity.getResources().getString(R.string.permission_note_startdate_reached_title),
                        activity.getResources()
                                .getString(R.string.permission_note_startdate_reached_body)).show();
            }
        }


    };

    /**
     * Runs the same start-date and deadline checks as acceptListener, but opens the confirmation
     * with state 3.
     */
    View.OnClickListener rejectListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {

            PermissionViewHolder holder = (PermissionViewHolder) v.getTag();
            int position = holder.getPosition();
            if (permissions.get(position).getStartDate() != null &&
                    (permissions.get(position).getStartDate()
                            - System.currentTimeMillis()) > 0) {

                if (permissions.get(position).getLastReservationDate() != null && !permissions.get(position).getLastReservationDate().equals(0) &&
                        (permissions.get(position).getLastReservationDate()
                                - System.currentTimeMillis()) > 0) {
                    showConfirmDialog(AppConstants.selectedStudent.getId(), holder, position, 3, holder.titleText.getText().toString());

                } else {
                    if (permissions.get(position).getLastReservationDate() == null) {
                        showConfirmDialog(AppConstants.selectedStudent.getId(), holder, position, 3, holder.titleText.getText().toString());

                    } else {

                        new MessageDialog(activity,
                                activity.getResources()
                                        .getString(R.string.permission_note_deadline_reached_title),
                                activity.getResources()
                                        .getString(R.string.permission_note_deadline_reached_body))
                                .show();
                    }
                }
            } else {
                new MessageDialog(activity,
                        activity.getResources().getString(R.string.permission_note_startdate_reached_title),
                        activity.getResources()
                                .getString(R.string.permission_note_startdate_reached_body)).show();
            }
        }


    };

    /**
     * Fills a recycled holder from the item at this position. Optional parts (end date, location,
     * price, deadline) are shown or hidden per item, and the answer buttons and state marker are
     * set again from the stored status for the current role.
     */
    @Override
    public void onBindViewHolder(PermissionViewHolder holder, int position) {

        if (!StringUtils.isBlank(permissions.get(position).getTitle()))
            holder.titleText.setText(permissions.get(position).getTitle());
        holder.image.setVisibility(View.VISIBLE);
        // A non-blank attachment is loaded as a URL, with the loading drawable as placeholder and
        // error image; without one, the loading drawable itself is shown.
        if (!StringUtils.isBlank(permissions.get(position).getAttachment())) {
            Picasso.get()
                    .load(permissions.get(position).getAttachment())
                    .placeholder(R.drawable.loading_page)
                    .error(R.drawable.loading_page).into(holder.image);
        } else {
            Picasso.get().load(R.drawable.loading_page)
                    .into(holder.image);
        }
        // The start date is written only when it is set and formats to non-blank text.
        if (permissions.get(position).getStartDate() != null &&
                !StringUtils.isBlank(DateFormatter.format(permissions.get(position).getStartDate())))
            holder.dateText.setText(DateFormatter.format(permissions.get(position).getStartDate()));
        if (permissions.get(position).getEndDate() != null) {
            holder.endDateText.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(DateFormatter.format(permissions.get(position).getEndDate()))) {
                // The end date gets an "Until" prefix in a second font colour; Html.fromHtml turns
                // the font tags into spans.
                String end = "<font color='#525252'>Until </font><font color='#919191'>"
                        + DateFormatter.format(permissions.get(position).getEndDate()) + "</font>";

                holder.endDateText.setText(Html.fromHtml(end), TextView.BufferType.SPANNABLE);

            }
        } else
            holder.endDateText.setVisibility(View.GONE);
        if (!StringUtils.isBlank(permissions.get(position).getLocation())) {
            holder.locationLayout.setVisibility(View.VISIBLE);
            holder.locationText.setText(permissions.get(position).getLocation());
        } else {
            holder.locationLayout.setVisibility(View.GONE);

        }
        // These are reset on every bind because a previous row may have hidden or filled them.
        holder.priceLayout.setVisibility(View.VISIBLE);
        holder.priceLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.priceLayout.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        holder.priceText.setVisibility(View.VISIBLE);
        holder.priceText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.priceText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        holder.priceText.setText(null);
        // A price of "No information" is matched after trimming and lowercasing, so " No
        // Information " also counts. Its layout and text are then made invisible and shrunk to
        // zero size so they take no space. Any other non-null price is shown as given, and a null
        // price keeps the cleared text.
        if (permissions.get(position).getPrice() != null) {
            // json return (No information) so dont show
            if (permissions.get(position).getPrice().toLowerCase().trim().equals("no information")) {

                if (holder.priceLayout != null) {
                    holder.priceLayout.setVisibility(View.INVISIBLE);
                    holder.priceLayout.getLayoutParams().height = 0;
                    holder.priceLayout.getLayoutParams().width = 0;
                }
                holder.priceText.setVisibility(View.INVISIBLE);
                holder.priceText.getLayoutParams().height = 0;
                holder.priceText.getLayoutParams().width = 0;
            } else
                holder.priceText.setText(permissions.get(position).getPrice());
        }
        // The deadline row appears only when a last reservation date is set.
        if (permissions.get(position).getLastReservationDate() != null) {
            holder.deadlineLayout.setVisibility(View.VISIBLE);
            if (!StringUtils.isBlank(DateFormatter.format(permissions.get(position).getLastReservationDate())))
                holder.deadlineText.setText(DateFormatter.format(permissions.get(position).getLastReservationDate()));
        } else
            holder.deadlineLayout.setVisibility(View.GONE);
        // collapsed is the inverse of the model's descriptionExtended, which matches what
        // descriptionToggleListener stores.
        holder.descriptionText.collapsed = !permissions.get(position).getDescriptionExtended();
        holder.descriptionText.setText(permissions.get(position).getBody());
        // Each clickable view carries this holder as its tag, and the shared listeners read it
        // back to learn the row.
        holder.descriptionText.setTag(holder);
        holder.descriptionText.setOnClickListener(descriptionToggleListener);

        holder.bodyLayout.setTag(holder);
        holder.bodyLayout.setOnClickListener(descriptionToggleListener);

        holder.acceptButton.setTag(holder);
        holder.acceptButton.setOnClickListener(acceptListener);

        holder.rejectButton.setTag(holder);
        holder.rejectButton.setOnClickListener(rejectListener);
        String status = null;
        // The status shown is the one belonging to the current role. A null one is read as "null",
        // because a switch on a null String throws.
        if (isParent)
            status = permissions.get(position).getPermissionNoteReceiver().getStatusByParent();
        else status = permissions.get(position).getPermissionNoteReceiver().getStatusByStudent();

        // "2" = accepted, "3" = rejected, anything else = not answered yet
        switch (String.valueOf(status)) {
            case "2":
                setAcceptedState(holder);
                break;
            case "3":
                setRejectedState(holder);
                break;
            default:
                // Unanswered: both buttons are enabled in black, and the check image and state
                // strip are hidden.
                holder.acceptButton.setEnabled(true);
                holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.black));

                holder.rejectButton.setEnabled(true);
                holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.black));

                holder.checkImage.setVisibility(View.GONE);

                holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
                holder.stateView.setVisibility(View.GONE);
                break;
        }


        animateItem(holder.cardView, position);

    }

    /**
     * Animates a card only when its position is above every position animated before. Binding 0 to
     * 4 animates each one, but scrolling back and rebinding position 2 leaves it still, since 2 is
     * not above 4.
     */
    private void animateItem(View view, int position) {
        if (position > lastAnimatedPosition) {
            view.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.animation));
            lastAnimatedPosition = position;
        }
    }


    @Override
    public int getItemCount() {

        // permissions must not be null here.
        return permissions.size();
    }

    /**
     * Holds the row's views, looked up once from permission_note_layout, so binding does no
     * findViewById calls. The fields are public because the adapter and StatusClickListener change
     * them directly.
     */
    public static class PermissionViewHolder extends RecyclerView.ViewHolder {


        public RelativeLayout priceLayout, locationLayout, deadlineLayout, bodyLayout;
        public CardView cardView;
        public ImageView image, checkImage;
        public TextView titleText, dateText, locationText, priceText, deadlineText, endDateText;
        public View stateView;
        public ExpandableTextView descriptionText;
        public ButtonFlat acceptButton, rejectButton;


        public PermissionViewHolder(View v) {
            super(v);

            locationLayout = (RelativeLayout) v.findViewById(R.id.locationRL);
            priceLayout = (RelativeLayout) v.findViewById(R.id.priceRL);
            deadlineLayout = (RelativeLayout) v.findViewById(R.id.deadlineRL);
            bodyLayout = (RelativeLayout) v.findViewById(R.id.boady);

            cardView = (CardView) v.findViewById(R.id.card_view);
            image = (ImageView) v.findViewById(R.id.image);
            stateView = (View) v.findViewById(R.id.stateview);
            checkImage = (ImageView) v.findViewById(R.id.check_img3);
            titleText = (TextView) v.findViewById(R.id.title);
            dateText = (TextView) v.findViewById(R.id.date);
            endDateText = (TextView) v.findViewById(R.id.enddate);
            locationText = (TextView) v.findViewById(R.id.location);
            deadlineText = (TextView) v.findViewById(R.id.deadline);
            descriptionText = (ExpandableTextView) v.findViewById(R.id.description);
            priceText = (TextView) v.findViewById(R.id.price);
            acceptButton = (ButtonFlat) v.findViewById(R.id.accept);
            rejectButton = (ButtonFlat) v.findViewById(R.id.reject);

        }
    }

    /**
     * Shows a declined answer: reject is disabled and red, accept stays enabled so the answer can
     * still be changed, and the check image and state strip turn red. StatusResponseCallback also
     * calls this after a successful decline.
     */
    public void setRejectedState(PermissionViewHolder holder) {
        holder.acceptButton.setEnabled(true);
        holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.black));

        holder.rejectButton.setEnabled(false);
        holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.md_red_700));

        holder.checkImage.setImageResource(R.drawable.reject_red);
        holder.checkImage.setColorFilter(activity.getResources().getColor(R.color.red),
                PorterDuff.Mode.SRC_IN);
        holder.checkImage.setVisibility(View.VISIBLE);

        holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.red));
        holder.stateView.setVisibility(View.VISIBLE);

    }

    /**
     * Mirrors setRejectedState for an accepted answer: accept is disabled and green, reject stays
     * enabled, and the marker and strip turn green.
     */
    public void setAcceptedState(PermissionViewHolder holder) {
        holder.acceptButton.setEnabled(false);
        holder.acceptButton.setBackgroundColor(activity.getResources().getColor(R.color.md_green_700));

        holder.rejectButton.setEnabled(true);
        holder.rejectButton.setBackgroundColor(activity.getResources().getColor(R.color.black));

        holder.checkImage.setImageResource(R.drawable.accept_green);
        holder.checkImage.setColorFilter(activity.getResources().getColor(R.color.green),
                PorterDuff.Mode.SRC_IN);
        holder.checkImage.setVisibility(View.VISIBLE);

        holder.stateView.setBackgroundColor(activity.getResources().getColor(R.color.green));
        holder.stateView.setVisibility(View.VISIBLE);

    }

    /**
     * Asks the user to confirm an answer before anything is sent. State 2 words the question with
     * the accept text and any other value uses the decline text, giving
     * "<are_you_sure_you_want_to> <accept> <title> ?". OK hands studentId, state, position and
     * holder to a StatusClickListener, while cancel or back only closes the dialog.
     */
    public void showConfirmDialog(int studentId, PermissionViewHolder holder, int position, int state, String title) {

        final Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.permission_note_dialog);

        dialog.setCancelable(true);
        ButtonFlat ok = (ButtonFlat) dialog.findViewById(R.id.ok);
        ButtonFlat cancel = (ButtonFlat) dialog.findViewById(R.id.cancel);
        TextView message = (TextView) dialog.findViewById(R.id.message);
        String statusToShow;
        if (state == 2)
            statusToShow = activity.getResources().getString(R.string.accept);
        else
            statusToShow = activity.getResources().getString(R.string.decline);

        message.setText(activity.getResources().getString(R.string.are_you_sure_you_want_to) + " " + statusToShow + " " + title + " ?");

        // The listener also receives this dialog, which it dismisses before sending the request.
        ok.setOnClickListener(new StatusClickListener(this,
                dialog, studentId, state, position, holder));


        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                dialog.dismiss();

            }
        });
        dialog.show();

    }


}
