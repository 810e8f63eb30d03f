/*
 * Drives a single RecyclerView list that mixes notifications and permission notes, each with its
 * own view holder and layout. Notification rows show text, a single image or a pager of
 * attachments, and share and download buttons. Permission note rows show the note's details with
 * accept and reject buttons. Shared click listeners find their row through a view tag holding the
 * view holder. Answers pass through a date check, a confirm dialog, ConfirmClickListener and
 * ReservationResponseCallback, which calls back into setAcceptedState or setRejectedState.
 */
package app.bridarix.com.e4e.adapters;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.text.HtmlCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.bridarix.com.e4e.FullScreenViewActivity;
import app.bridarix.com.e4e.config.AppConstants;
import app.bridarix.com.e4e.dialogs.MessageDialog;
import app.bridarix.com.e4e.helper.App;
import app.bridarix.com.e4e.models.notification.Notifications;
import app.bridarix.com.e4e.models.notification.NotificationsAttachmentsList;
import app.bridarix.com.e4e.models.permission.Permission;
import app.bridarix.com.e4e.utils.AppUtils;
import app.bridarix.com.e4e.utils.DateFormatter;
import app.bridarix.com.e4e.utils.FileUtils;
import app.bridarix.com.e4e.utils.LocaleUtils;
import app.bridarix.com.e4e.utils.ShareUtils;
import app.bridarix.com.e4e.utils.StringUtils;
import app.bridarix.com.e4e.view.AspectRatioImageView;
import me.relex.circleindicator.CircleIndicator;
import app.bridarix.com.e4e.view.ExpandableTextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridarix.ladybird.R;
import com.gc.materialdesign.views.Button;
import com.gc.materialdesign.views.ButtonFlat;
import com.nabinbhandari.android.permissions.Permissions;
import com.squareup.picasso.Picasso;

import pl.tajchert.nammu.Nammu;
import pl.tajchert.nammu.PermissionCallback;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NotificationsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Passed to every AttachmentPagerAdapter created in onBindViewHolder, so all rows' pagers use
     * this one FragmentManager.
     */
    private final FragmentManager fragmentManager;
    FragmentActivity activity;
    /**
     * Holds only Notifications and Permission objects. getItemViewType maps anything else to type
     * 0, which onCreateViewHolder rejects with IllegalArgumentException.
     */
    private List<Object> items;
    /**
     * Highest position animated so far. It starts at -1, so position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;

    /**
     * Ids of notifications whose attachments are downloading. DownloadPermissionCallback adds an
     * id and DownloadServiceConnection removes it. onBindViewHolder reads the set, so a rebound or
     * recycled row keeps its save button disabled while its download runs.
     */
    Set<Integer> downloadingIds = new HashSet<>();

    /**
     * isParent is read once here from the "UserParentType" preference, false if absent. It decides
     * which status field rows read and write and how ConfirmClickListener fills id and type. Later
     * changes to that preference are not seen by this adapter.
     */
    public NotificationsAdapter(List<Object> items, FragmentActivity activity) {

        this.items = items;
        this.activity = activity;
        fragmentManager = activity.getSupportFragmentManager();
        SharedPreferences activityPreferences = AppUtils.getActivityPreferences(activity);
        isParent = activityPreferences.getBoolean("UserParentType", false);
    }

    /**
     * From Android 6.0 (API 23) storage access is a runtime permission. It is checked and, if
     * missing, asked for through Nammu, and sharing starts only once it is granted. A refusal does
     * nothing. Older versions grant it at install, so sharing starts at once.
     */
    View.OnClickListener shareClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                int checkSelfPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (checkSelfPermission == PackageManager.PERMISSION_GRANTED) {
                    NotificationsAdapter.this.onShareClicked(view);

                } else {

                    Nammu.askForPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE, new PermissionCallback() {
                        @Override
                        public void permissionRefused() {

                        }

                        @Override
                        public void permissionGranted() {
                            NotificationsAdapter.this.onShareClicked(view);
                        }

                    });
                }


            } else {
                NotificationsAdapter.this.onShareClicked(view);
            }
        }
    };

    /**
     * Releases clickLocked one second after a share starts, on a new background thread, so
     * onShareClicked ignores taps within that second. If the thread is interrupted while sleeping,
     * the lock stays set.
     */
    private void resetClickLock() {
        new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(1000);
                        clickLocked = false;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
    }


    /**
     * Used only by the single-image view. It reads the holder that onBindViewHolder stored under
     * the R.id.notification_image tag key, takes the row's current adapter position, and opens
     * that notification's first attachment full screen.
     */
    View.OnClickListener imageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotificationViewHolder tag = (NotificationViewHolder) v.getTag(R.id.notification_image);
            int position = tag.getAdapterPosition();
            openFullScreenImage(activity, position);
        }
    };

    /**
     * Asks for write storage permission with no rationale text. DownloadPermissionCallback starts
     * the download when the permission is granted.
     */
    private void requestStoragePermission(Notifications notifications, NotificationViewHolder holder, View view) {
        Permissions.check(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE
                , null
                , new DownloadPermissionCallback(this, notifications, holder));
    }

    /**
     * Animates a card only when its position is beyond every position animated before, so each row
     * animates once, and only while scrolling down. Example: after rows 0 to 4 are shown,
     * lastAnimatedPosition is 4. Scrolling back to row 2 starts no animation, and row 5 does.
     */
    private void animateEntry(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(activity, R.anim.animation);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Opens the first attachment of the notification at position in FullScreenViewActivity,
     * passing its URL and real name as "imageURL" and "imageName". Nothing opens when the URL is
     * blank. Exceptions inside the try are caught and printed, such as one from a null or empty
     * attachment list.
     */
    public void openFullScreenImage(Activity activity, int position) {

        Notifications notifications = (Notifications) items.get(position);

        try {
            if (StringUtils.isNotBlank(notifications.getNotificationsAttachmentsList().get(0).getUrl())) {
                Intent intent = new Intent(activity, FullScreenViewActivity.class);
                intent.putExtra("imageURL", notifications.getNotificationsAttachmentsList().get(0).getUrl());
                intent.putExtra("imageName", notifications.getNotificationsAttachmentsList().get(0).getRealName());
                activity.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set by onShareClicked and cleared by the thread in resetClickLock. While it is true, share
     * taps are ignored.
     */
    boolean clickLocked;

    public String extractFileName(NotificationsAttachmentsList notificationsAttachmentsList) {

        String fileName = "";
        if (notificationsAttachmentsList.getUrl() != null) {
            int from = notificationsAttachmentsList.getUrl().indexOf("%2F");
            int to = notificationsAttachmentsList.getUrl().indexOf("?");
            if (to != -1 && from != -1 && to < notificationsAttachmentsList.getUrl().length()) {
                fileName = notificationsAttachmentsList.getUrl().substring(from + 3, to).replace('*', '_');
                if (fileName.contains("/")) {
                    return fileName.split("/")[1];
                }
            }
        }
        fileName = fileName.replaceAll("\\s+", "");

        return fileName;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Returns 1 for Notifications and 2 for Permission. These numbers must match the ones
     * onCreateViewHolder checks.
     */
    @Override
    public int getItemViewType(int position) {

        Object object = items.get(position);

        if (object instanceof Notifications) {
            return 1;

        } else if (object instanceof Permission) {
            return 2;
        }
        return 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            return new NotificationViewHolder(layoutInflater.inflate(R.layout.notification_list_item, parent, false));

        } else if (viewType == 2) {
            return new PermissionViewHolder(layoutInflater.inflate(R.layout.permission_note_layout, parent, false));

        } else throw new IllegalArgumentException();
    }

    /**
     * A holder is reused for other positions of the same type. Every state an earlier row may have
     * left, such as visibility, clickability, alpha, tags and listeners, is therefore set again
     * here in each branch.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        if (holder instanceof NotificationViewHolder) {
            final NotificationViewHolder notificationViewHolder = (NotificationViewHolder) holder;
            Notifications notifications = (Notifications) items.get(position);

            notificationViewHolder.headerText.setText(notifications.getTitle());

            String date = notifications.getDateTime();
            // When the app language is Arabic the date is converted with LocaleUtils.toArabicDate.
            // Otherwise the server string is shown as it is.
            if (LocaleUtils.getLanguage(activity).equals("ar")) {
                date = LocaleUtils.toArabicDate(notifications.getDateTime());
            }
            notificationViewHolder.dateText.setText(date);

            // A styled body is rendered as HTML in compact mode, and LinkMovementMethod makes its
            // links tappable. Without a styled body, the plain body text is shown.
            if (notifications.getStyledBody() != null) {
                notificationViewHolder.descriptionText.setText(HtmlCompat.fromHtml(notifications.getStyledBody(), HtmlCompat.FROM_HTML_MODE_COMPACT));
                notificationViewHolder.descriptionText.setLinksClickable(true);
                notificationViewHolder.descriptionText.setMovementMethod(LinkMovementMethod.getInstance());
            } else {
                notificationViewHolder.descriptionText.setText(notifications.getBody());
            }

            // onShareClicked reads this holder back from the share button's tag.
            notificationViewHolder.shareButton.setTag(notificationViewHolder);

            // A notification still downloading keeps its save button unclickable and dimmed to
            // alpha 75 of 255. Any other row gets the enabled, full-alpha button back.
            if (downloadingIds.contains(notifications.getId())) {
                notificationViewHolder.saveButton.setClickable(false);
                notificationViewHolder.saveButton.setImageAlpha(75);

            } else {
                notificationViewHolder.saveButton.setClickable(true);
                notificationViewHolder.saveButton.setImageAlpha(255);
            }

            // The save button is made visible here only when the CAN_DOWNLOAD app preference is
            // on. Otherwise it keeps the INVISIBLE set by the holder's constructor, or GONE from
            // an earlier bind.
            if (notifications.getNotificationsAttachmentsList() != null && notifications.getNotificationsAttachmentsList().size() > 0) {

                SharedPreferences mPrefs = AppUtils.getAppPreferences(App.getAppContext());
                if (mPrefs.getBoolean("CAN_DOWNLOAD", false)) {
                    notificationViewHolder.saveButton.setVisibility(View.VISIBLE);
                }

                notificationViewHolder.saveButton.setOnClickListener(view -> {
                    requestStoragePermission(notifications, notificationViewHolder, view);
                });

            } else {
                notificationViewHolder.saveButton.setVisibility(View.GONE);
            }

            notificationViewHolder.shareButton.setOnClickListener(shareClickListener);

            if (notifications.getNotificationsAttachmentsList() != null && notifications.getNotificationsAttachmentsList().size() > 0) {

                // Only exactly one attachment of type "IMAGE" uses the single image view. Two or
                // more attachments, or one non-image attachment, go to the pager.
                if ((notifications.getNotificationsAttachmentsList().size() == 1)
                        && notifications.getNotificationsAttachmentsList().get(0).getType().equals("IMAGE")) {

                    if (StringUtils.isBlank(notifications.getNotificationsAttachmentsList().get(0).getUrl())) {
                        notificationViewHolder.imageView.setVisibility(View.GONE);

                    } else {
                        notificationViewHolder.imageView.setVisibility(View.VISIBLE);
                        Glide.with(activity)
                                .load(notifications.getNotificationsAttachmentsList().get(0).getUrl())
                                .apply(RequestOptions.fitCenterTransform().placeholder(R.drawable.loading_page))
                                .into(notificationViewHolder.imageView);

                        // imageClickListener reads the adapter position from this tagged holder at
                        // click time, so the click opens the right item even after the list has
                        // shifted.
                        notificationViewHolder.imageView.setTag(R.id.notification_image, holder);
                        notificationViewHolder.imageView.setOnClickListener(imageClickListener);
                    }

                    notificationViewHolder.pager.setVisibility(View.GONE);
                    notificationViewHolder.indicator.setVisibility(View.GONE);

                } else {
                    PagerAdapter adapter = new AttachmentPagerAdapter(fragmentManager, notifications.getNotificationsAttachmentsList(), activity);

                    // Each bind gives the pager a new view id, from View.generateViewId on API 17
                    // and later or AppUtils.nextId before that. The pager's pages are fragments,
                    // as onShareClicked's cast shows, and they live in the one shared
                    // fragmentManager. A distinct id per pager keeps one row's pages apart from
                    // another's.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        notificationViewHolder.pager.setId(View.generateViewId());
                    } else {
                        notificationViewHolder.pager.setId(AppUtils.nextId());
                    }

                    notificationViewHolder.pager.setVisibility(View.VISIBLE);
                    notificationViewHolder.imageView.setVisibility(View.GONE);
                    notificationViewHolder.pager.setAdapter(adapter);

                    // The dot indicator appears only when there is more than one page.
                    if (adapter.getCount() > 1) {
                        notificationViewHolder.indicator.setVisibility(View.VISIBLE);
                        notificationViewHolder.indicator.setViewPager(notificationViewHolder.pager);

                    } else {
                        notificationViewHolder.indicator.setVisibility(View.GONE);
                    }
                }

            } else {
                notificationViewHolder.imageView.setVisibility(View.GONE);
                notificationViewHolder.pager.setVisibility(View.GONE);
                notificationViewHolder.indicator.setVisibility(View.GONE);
            }

            animateEntry(notificationViewHolder.cardView, position);

        } else if (holder instanceof PermissionViewHolder) {

            final PermissionViewHolder permissionViewHolder = (PermissionViewHolder) holder;

            Permission permission = (Permission) items.get(position);

            // The title is set only when the note has a non-blank title.
            if (!StringUtils.isBlank(permission.getTitle())) {
                permissionViewHolder.titleText.setText(permission.getTitle());
            }

            // image
            permissionViewHolder.imageView.setVisibility(View.VISIBLE);

            // Picasso loads the attachment image and shows the loading_page drawable while it
            // loads and if loading fails. A note with no attachment shows that same drawable.
            if (!StringUtils.isBlank(permission.getAttachment())) {
                Picasso.get().load(permission.getAttachment())
                        .placeholder(R.drawable.loading_page)
                        .error(R.drawable.loading_page)
                        .into(permissionViewHolder.imageView);
            } else {
                Picasso.get().load(R.drawable.loading_page)
                        .into(permissionViewHolder.imageView);
            }

            // Start, end and deadline dates go through DateFormatter. Their text is set only when
            // the formatted result is not blank.
            if (permission.getStartDate() != null) {
                if (!StringUtils.isBlank(DateFormatter.format(permission.getStartDate()))) {
                    permissionViewHolder.dateText.setText(DateFormatter.format(permission.getStartDate()));
                }
            }

            // end date
            if (permission.getEndDate() != null) {
                // The end date is shown as HTML, with "Until" and the date in two different font
                // colours.
                permissionViewHolder.endDateText.setVisibility(View.VISIBLE);
                if (!StringUtils.isBlank(DateFormatter.format(permission.getEndDate()))) {
                    String endDate = "<font color='#525252'>Until </font><font color='#919191'>" + DateFormatter.format(permission.getEndDate()) + "</font>";
                    permissionViewHolder.endDateText.setText(Html.fromHtml(endDate), TextView.BufferType.SPANNABLE);
                }

            } else {
                permissionViewHolder.endDateText.setVisibility(View.GONE);

            }

            // location
            if (!StringUtils.isBlank(permission.getLocation())) {
                permissionViewHolder.locationContainer.setVisibility(View.VISIBLE);
                permissionViewHolder.locationText.setText(permission.getLocation());

            } else {
                permissionViewHolder.locationContainer.setVisibility(View.GONE);
            }

            // price: reset on every bind, because a recycled row may have hidden or emptied it.
            permissionViewHolder.priceContainer.setVisibility(View.VISIBLE);
            permissionViewHolder.priceContainer.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            permissionViewHolder.priceContainer.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            permissionViewHolder.priceText.setVisibility(View.VISIBLE);
            permissionViewHolder.priceText.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            permissionViewHolder.priceText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
            permissionViewHolder.priceText.setText(null);

            if (permission.getPrice() != null) {
                // A price that reads "no information" in any letter case, after trimming, shrinks
                // the container and the text to 0 by 0 and makes them invisible, so the row gives
                // them no space. For example " No Information " is hidden. A null price keeps the
                // reset state, visible and empty.
                if (permission.getPrice().toLowerCase().trim().equals("no information")) {
                    if (permissionViewHolder.priceContainer != null) {
                        permissionViewHolder.priceContainer.setVisibility(View.INVISIBLE);
                        permissionViewHolder.priceContainer.getLayoutParams().height = 0;
                        permissionViewHolder.priceContainer.getLayoutParams().width = 0;
                    }
                    permissionViewHolder.priceText.setVisibility(View.INVISIBLE);
                    permissionViewHolder.priceText.getLayoutParams().height = 0;
                    permissionViewHolder.priceText.getLayoutParams().width = 0;
                } else {
                    permissionViewHolder.priceText.setText(permission.getPrice());

                }
            }

            // deadline
            if (permission.getLastReservationDate() != null) {
                // The deadline block is shown only when the note has a last reservation date.
                permissionViewHolder.deadlineContainer.setVisibility(View.VISIBLE);
                if (!StringUtils.isBlank(DateFormatter.format(permission.getLastReservationDate()))) {
                    permissionViewHolder.deadlineText.setText(DateFormatter.format(permission.getLastReservationDate()));
                }

            } else {
                permissionViewHolder.deadlineContainer.setVisibility(View.GONE);
            }

            // The expansion state lives in the Permission model, so a recycled holder shows each
            // note collapsed or expanded as the user last left it.
            permissionViewHolder.descriptionText.collapsed = !permission.getDescriptionExtended();
            permissionViewHolder.descriptionText.setText(permission.getBody());
            // Each clickable view is tagged with the holder, so the shared listeners can look up
            // the row's current adapter position at click time.
            permissionViewHolder.descriptionText.setTag(holder);
            permissionViewHolder.descriptionText.setOnClickListener(descriptionClickListener);
            permissionViewHolder.bodyContainer.setTag(holder);
            permissionViewHolder.bodyContainer.setOnClickListener(descriptionClickListener);
            permissionViewHolder.acceptButton.setTag(holder);
            permissionViewHolder.acceptButton.setOnClickListener(acceptClickListener);
            permissionViewHolder.rejectButton.setTag(holder);
            permissionViewHolder.rejectButton.setOnClickListener(rejectClickListener);

            // Parents and students answer separately, so the status shown comes from the field
            // that matches isParent. "2" means accepted and "3" means rejected. Any other value,
            // or null, shows the unanswered state with both buttons enabled.
            String status = null;
            if (isParent) {
                status = permission.getPermissionNoteReceiver().getStatusByParent();
            } else {
                status = permission.getPermissionNoteReceiver().getStatusByStudent();
            }


            if (status != null) {
                if (status.equals("2")) {
                    setAcceptedState(permissionViewHolder);
                } else if (status.equals("3")) {
                    setRejectedState(permissionViewHolder);
                } else {
                    permissionViewHolder.acceptButton.setEnabled(true);
                    permissionViewHolder.acceptButton.setBackgroundColor(activity.getResources()
                            .getColor(R.color.black));
                    permissionViewHolder.rejectButton.setEnabled(true);

                    permissionViewHolder.rejectButton.setBackgroundColor(activity.getResources()
                            .getColor(R.color.black));
                    permissionViewHolder.checkImage.setVisibility(View.GONE);
                    permissionViewHolder.stateView.setBackgroundColor(activity.getResources()
                            .getColor(R.color.transparent));
                    permissionViewHolder.stateView.setVisibility(View.GONE);
                }

                animateEntry(permissionViewHolder.cardView, position);
            } else {
                // No status is no answer yet, so a recycled row's answer is cleared as above.
                permissionViewHolder.acceptButton.setEnabled(true);
                permissionViewHolder.acceptButton.setBackgroundColor(activity.getResources()
                        .getColor(R.color.black));
                permissionViewHolder.rejectButton.setEnabled(true);
                permissionViewHolder.rejectButton.setBackgroundColor(activity.getResources()
                        .getColor(R.color.black));
                permissionViewHolder.checkImage.setVisibility(View.GONE);
                permissionViewHolder.stateView.setBackgroundColor(activity.getResources()
                        .getColor(R.color.transparent));
                permissionViewHolder.stateView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Marks the row as rejected. The reject button is disabled and red, while the accept button
     * stays enabled and black, so the user can still switch the answer. The red mark and state
     * strip are shown. Called from onBindViewHolder for status "3" and from
     * ReservationResponseCallback after a successful reject.
     */
    public void setRejectedState(PermissionViewHolder permissionViewHolder) {
        permissionViewHolder.acceptButton.setEnabled(true);
        permissionViewHolder.acceptButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.black));
        permissionViewHolder.rejectButton.setEnabled(false);
        permissionViewHolder.rejectButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.md_red_700));
        permissionViewHolder.checkImage.setImageResource(R.drawable.reject_red);
        permissionViewHolder.checkImage.setColorFilter(activity.getResources()
                .getColor(R.color.red), PorterDuff.Mode.SRC_IN);
        permissionViewHolder.checkImage.setVisibility(View.VISIBLE);
        permissionViewHolder.stateView.setBackgroundColor(activity.getResources()
                .getColor(R.color.red));
        permissionViewHolder.stateView.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of setRejectedState for an accepted answer. The accept button is disabled and green,
     * the reject button stays enabled, and a green mark and strip are shown.
     */
    public void setAcceptedState(PermissionViewHolder permissionViewHolder) {
        permissionViewHolder.acceptButton.setEnabled(false);
        permissionViewHolder.acceptButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.md_green_700));
        permissionViewHolder.rejectButton.setEnabled(true);
        permissionViewHolder.rejectButton.setBackgroundColor(activity.getResources()
                .getColor(R.color.black));
        permissionViewHolder.checkImage.setImageResource(R.drawable.accept_green);
        permissionViewHolder.checkImage.setColorFilter(activity.getResources()
                .getColor(R.color.green), PorterDuff.Mode.SRC_IN);
        permissionViewHolder.checkImage.setVisibility(View.VISIBLE);
        permissionViewHolder.stateView.setBackgroundColor(activity.getResources()
                .getColor(R.color.green));
        permissionViewHolder.stateView.setVisibility(View.VISIBLE);
    }


    /**
     * A decline is allowed only while the note's start date lies in the future, and only while the
     * reservation deadline, if one is set, has not passed. Both are compared in milliseconds with
     * the current time. A missing or past start date, or a deadline of 0 or in the past, shows a
     * message dialog instead. Example: start tomorrow and deadline yesterday gives the deadline
     * message. Start tomorrow with no deadline opens the confirm dialog with status 3 for the
     * selected student.
     */
    View.OnClickListener rejectClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PermissionViewHolder viewHolder = (PermissionViewHolder) view.getTag();
            int position = viewHolder.getAdapterPosition();
            final Permission permission = (Permission) items.get(position);

            if (permission.getStartDate() != null && permission.getStartDate() - System.currentTimeMillis() > 0) {

                if (permission.getLastReservationDate() != null && !permission.getLastReservationDate().equals(0)
                        && permission.getLastReservationDate() - System.currentTimeMillis() > 0) {
                    showConfirmDialog(AppConstants.selectedStudent.getId(), viewHolder, position, 3, viewHolder.titleText.getText().toString());

                } else if (permission.getLastReservationDate() == null) {
                    showConfirmDialog(AppConstants.selectedStudent.getId(), viewHolder, position, 3, viewHolder.titleText.getText().toString());

                } else {
                    MessageDialog messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_deadline_reached_title), activity.getResources().getString(R.string.permission_note_deadline_reached_body));
                    messageDialog.show();
                }

            } else {
                MessageDialog messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_startdate_reached_title), activity.getResources().getString(R.string.permission_note_startdate_reached_body));
                messageDialog.show();
            }
        }
    };

    /**
     * Flips the view's collapsed flag, redraws it, and flips the model's descriptionExtended flag,
     * so the two stay in step across recycling. The body container shares this listener, so a tap
     * anywhere in the body also toggles it.
     */
    View.OnClickListener descriptionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PermissionViewHolder tag = (PermissionViewHolder) view.getTag();
            int position = tag.getAdapterPosition();
            Permission permission = (Permission) items.get(position);
            tag.descriptionText.collapsed = !tag.descriptionText.collapsed;
            tag.descriptionText.updateText();
            permission.setDescriptionExtended(!permission.getDescriptionExtended());
        }
    };


    /**
     * Runs the same date checks as rejectClickListener but sends status 2, which means accept.
     */
    View.OnClickListener acceptClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            PermissionViewHolder viewHolder = (PermissionViewHolder) view.getTag();
            int position = viewHolder.getAdapterPosition();
            final Permission permission = (Permission) items.get(position);

            if (permission.getStartDate() != null && permission.getStartDate() - System.currentTimeMillis() > 0) {

                if (permission.getLastReservationDate() != null && !permission.getLastReservationDate().equals(0)
                        && permission.getLastReservationDate() - System.currentTimeMillis() > 0) {
                    showConfirmDialog(AppConstants.selectedStudent.getId(), viewHolder, position, 2, viewHolder.titleText.getText().toString());

                } else if (permission.getLastReservationDate() == null) {

                    showConfirmDialog(AppConstants.selectedStudent.getId(), viewHolder, position, 2, viewHolder.titleText.getText().toString());
                } else {
                    MessageDialog messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_deadline_reached_title), activity.getResources().getString(R.string.permission_note_deadline_reached_body));
                    messageDialog.show();
                }

            } else {
                MessageDialog messageDialog = new MessageDialog(activity, activity.getResources().getString(R.string.permission_note_startdate_reached_title), activity.getResources().getString(R.string.permission_note_startdate_reached_body));
                messageDialog.show();
            }
        }
    };

    /**
     * Shares the notification of the tapped row, reading its holder from the share button's tag.
     * An image attachment is shared from its shown drawable, another attachment through
     * ShareUtils.shareBitmap, and a notification without attachments as plain text. While
     * clickLocked is set, repeated taps are dropped. Each of the three paths starts
     * resetClickLock, which clears it a second later.
     */
    public void onShareClicked(View view) {

        if (!clickLocked) {

            clickLocked = true;

            NotificationViewHolder viewHolder = (NotificationViewHolder) view.getTag();
            int position = viewHolder.getAdapterPosition();
            Notifications notifications = (Notifications) items.get(position);
            String fileName;

            if (notifications.getNotificationsAttachmentsList() != null && notifications.getNotificationsAttachmentsList().size() > 0) {

                // The pager's current page picks the attachment. In the single-image layout the
                // pager is hidden, and may still hold a recycled row's page, so the one attachment is
                // taken.
                int currentItem = viewHolder.pager.getVisibility() == View.VISIBLE ? viewHolder.pager.getCurrentItem() : 0;
                fileName = extractFileName(notifications.getNotificationsAttachmentsList().get(currentItem));

                // Images are shared from the drawable already shown in the row, in the single image
                // view or on the pager's current page, not downloaded again.
                if (notifications.getNotificationsAttachmentsList().get(currentItem).getType().equals("IMAGE")) {
                    // The single-image layout uses imageView's drawable. When the pager is
                    // showing, the page's fragment is fetched through the pager adapter's
                    // instantiateItem, and the drawable is taken from that fragment's R.id.image
                    // view instead.
                    Drawable drawable = viewHolder.imageView.getDrawable();
                    if (viewHolder.pager.getVisibility() == View.VISIBLE)
                        drawable = ((ImageView) ((Fragment) viewHolder.pager.getAdapter().instantiateItem(viewHolder.pager, currentItem))
                                .getView().findViewById(R.id.image)).getDrawable();

                    ShareUtils.shareDrawable(activity, notifications, drawable,
                            notifications.getNotificationsAttachmentsList().get(currentItem).getRealName(), FileUtils.getMimeType(notifications.getNotificationsAttachmentsList()
                                    .get(currentItem).getUrl()));
                    resetClickLock();

                } else {
                    // Non-image attachments go to ShareUtils.shareBitmap with no drawable, the
                    // generic MIME type, the name from extractFileName and the current page index.
                    ShareUtils.shareBitmap(activity, AppConstants.anyMime, notifications, null, fileName, currentItem);
                    resetClickLock();
                }
            } else {
                // With no attachments the notification is shared as plain text, with no file name
                // and index 0.
                ShareUtils.shareBitmap(activity, AppConstants.textPlainMime, notifications, null, null, 0);
                resetClickLock();
            }
        }
    }

    /**
     * Builds the yes/no dialog for an answer. Status 2 words it as accept and any other status as
     * decline. The message joins the are_you_sure_you_want_to text, the verb, the note title and "
     * ?". OK hands the answer to ConfirmClickListener, which sends it. Cancel or the back button
     * only closes the dialog.
     */
    public void showConfirmDialog(int studentId, PermissionViewHolder permissionViewHolder, final int position, int status, String title) {

        Permission permission = (Permission) items.get(position);

        final Dialog confirmDialog = new Dialog(activity);
        confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        confirmDialog.setContentView(R.layout.permission_note_dialog);
        confirmDialog.setCancelable(true);

        Button okButton = (ButtonFlat) confirmDialog.findViewById(R.id.ok);
        Button cancelButton = (ButtonFlat) confirmDialog.findViewById(R.id.cancel);
        TextView message = confirmDialog.findViewById(R.id.message);

        String statusString;
        if (status == 2) {// accept
            statusString = activity.getResources().getString(R.string.accept);
        } else {// reject
            statusString = activity.getResources().getString(R.string.decline);
        }

        message.setText(activity.getResources().getString(R.string.are_you_sure_you_want_to) + " " + statusString + " " + title + " ?");

        okButton.setOnClickListener(new ConfirmClickListener(this, confirmDialog, studentId, status, permission, permissionViewHolder));

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    Boolean isParent;


    /**
     * Looks up the notification row's views once. The share and save buttons are hidden as
     * INVISIBLE, keeping their space, when the CAN_SHARE or CAN_DOWNLOAD app preferences are off.
     * Binding makes the save button visible again only when CAN_DOWNLOAD is on.
     */
    public static class NotificationViewHolder extends RecyclerView.ViewHolder {

        public AspectRatioImageView imageView;
        public TextView headerText, dateText, descriptionText;
        public ImageButton shareButton, saveButton;
        public ViewPager pager;
        public CircleIndicator indicator;
        public CardView cardView;

        public NotificationViewHolder(View itemView) {

            super(itemView);
            // Find all views ids
            pager = (ViewPager) itemView.findViewById(R.id.viewPager);
            shareButton = (ImageButton) itemView.findViewById(R.id.buttonShare);
            SharedPreferences mPrefs = AppUtils.getAppPreferences(App.getAppContext());

            if (!mPrefs.getBoolean("CAN_SHARE", false)) {
                shareButton.setVisibility(View.INVISIBLE);
            }

            saveButton = (ImageButton) itemView.findViewById(R.id.saveImages);

            if (!mPrefs.getBoolean("CAN_DOWNLOAD", false)) {
                saveButton.setVisibility(View.INVISIBLE);
            }

            headerText = (TextView) itemView.findViewById(R.id.tvCardHeader);
            dateText = (TextView) itemView.findViewById(R.id.tvCardDate);
            descriptionText = (TextView) itemView.findViewById(R.id.tvCardDescription);
            imageView = (AspectRatioImageView) itemView.findViewById(R.id.defaultImage);
            indicator = (CircleIndicator) itemView.findViewById(R.id.indicator);
            cardView = (CardView) itemView.findViewById(R.id.card_view);

            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {

                    // The centred page (position 0) gets scale 1.0. A neighbour at position 1 or
                    // -1 gets 0.5, and a page halfway across (0.5) gets 0.75, so pages shrink as
                    // they slide away.
                    float scaleFactor = (Math.abs(Math.abs(position) - 1) / 2) + 0.5f;

                    page.setScaleX(scaleFactor);
                    page.setScaleY(scaleFactor);

                }
            });
        }
    }

    /**
     * Only looks up the permission note row's views. All their state is set in onBindViewHolder,
     * setAcceptedState and setRejectedState.
     */
    public static class PermissionViewHolder extends RecyclerView.ViewHolder {
        public RelativeLayout locationContainer;
        public RelativeLayout priceContainer;
        public RelativeLayout deadlineContainer;
        public RelativeLayout bodyContainer;
        public CardView cardView;
        public TextView titleText, dateText, endDateText, locationText, priceText, deadlineText;
        public ExpandableTextView descriptionText;
        public ButtonFlat acceptButton, rejectButton;
        public ImageView imageView;
        public View stateView;
        public ImageView checkImage;

        public PermissionViewHolder(View itemView) {
            super(itemView);
            locationContainer = (RelativeLayout) itemView.findViewById(R.id.locationRL);
            priceContainer = (RelativeLayout) itemView.findViewById(R.id.priceRL);
            deadlineContainer = (RelativeLayout) itemView.findViewById(R.id.deadlineRL);
            bodyContainer = (RelativeLayout) itemView.findViewById(R.id.boady);
            cardView = (CardView) itemView.findViewById(R.id.card_view);
            imageView = (ImageView) itemView.findViewById(R.id.image);
            stateView = itemView.findViewById(R.id.stateview);
            checkImage = (ImageView) itemView.findViewById(R.id.check_img3);
            titleText = (TextView) itemView.findViewById(R.id.title);
            dateText = (TextView) itemView.findViewById(R.id.date);
            endDateText = (TextView) itemView.findViewById(R.id.enddate);
            locationText = (TextView) itemView.findViewById(R.id.location);
            deadlineText = (TextView) itemView.findViewById(R.id.deadline);
            descriptionText = (ExpandableTextView) itemView.findViewById(R.id.description);
            priceText = (TextView) itemView.findViewById(R.id.price);
            acceptButton = (ButtonFlat) itemView.findViewById(R.id.accept);
            rejectButton = (ButtonFlat) itemView.findViewById(R.id.reject);
        }
    }
}
