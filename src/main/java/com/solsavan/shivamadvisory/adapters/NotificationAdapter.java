/*
 * Binds a list of notification models to RecyclerView rows. Each model's type picks a row: text or
 * image, file, or a progress footer. onCreateViewHolder inflates the layout for a type, and
 * onBindViewHolder hands the row to its holder's bind. Bind fills the title, the formatted date,
 * the message with asterisk-marked bold, the extra link and the favorite star, then wires click
 * handlers. Those handlers read the shared list by the position captured at bind time, flip
 * favorite flags in place and forward delete, favorite and download actions to listeners set from
 * outside, while font size and file type are adapter-wide fields that binds read or write.
 */
package com.solsavan.shivamadvisory.adapters;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.solsavan.shivamadvisory.ImageZoomActivity;
import com.solsavan.shivamadvisory.R;
import com.solsavan.shivamadvisory.interfaces.OnDeleteClickListener;
import com.solsavan.shivamadvisory.interfaces.OnDownloadClickListener;
import com.solsavan.shivamadvisory.interfaces.OnToggleChanges;
import com.solsavan.shivamadvisory.messages.Messages;
import com.solsavan.shivamadvisory.models.NotificationModel;
import com.squareup.picasso.Callback;
import com.squareup.picasso.NetworkPolicy;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Keeps the caller's list object itself, and removeFromPosition and setFavorite change it without
 * any notify call, so the caller has to notify the RecyclerView after using them.
 */
public class NotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * These view type values are compared with NotificationModel.getType(). Messages and images
     * share one layout, and bind hides the image for anything but TYPE_IMAGE.
     */
    public static final int TYPE_MESSAGE = 0;
    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_FILE = 2;
    /**
     * Negative, unlike the three model types above; getItemViewType returns it only when isFooter
     * matches the position.
     */
    public static final int TYPE_PROGRESS = -1;
    /**
     * Shared by every row: bind resets and sets it for each file notification it shows.
     */
    int FileType = 0;
    /**
     * Text size in scaled pixels, applied to every message body on bind; setFontSize changes it
     * for all rows at once.
     */
    int FontSize = 16;
    /**
     * The three listeners are optional. Each click handler checks for null and skips the call when
     * none is set, though the favorite handlers still flip the local flag.
     */
    OnDeleteClickListener mOnDeleteClickListener;
    OnToggleChanges mFavoriteListener;
    OnDownloadClickListener mDownloadListener;
    Context mContext;
    List<NotificationModel> mNotificationList;

    public NotificationAdapter(Context mContext, List<NotificationModel> mNotificationList) {
        this.mContext = mContext;
        this.mNotificationList = mNotificationList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a view type outside the four constants, and that null is what gets
        // returned.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TYPE_MESSAGE:
            case TYPE_IMAGE:
                holder = new NotificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_notification_item, parent, false));
                break;
            case TYPE_FILE:
                holder = new FileNotificationViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_notification_file_item, parent, false));
                break;
            case TYPE_PROGRESS:
                holder = new FooterViewHolder(LayoutInflater.from(mContext).inflate(R.layout.list_footer_item, parent, false));
                break;
            default:
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Marks the holder not recyclable, so this row's view is not handed to another position
        // and state a bind leaves behind, such as the Open label on the download button, does not
        // appear on a different item.
        holder.setIsRecyclable(false);
        if (holder instanceof NotificationViewHolder) {
            NotificationViewHolder mViewHolder = (NotificationViewHolder) holder;
            mViewHolder.bind(position);

        } else if (holder instanceof FileNotificationViewHolder) {
            FileNotificationViewHolder mViewHolder = (FileNotificationViewHolder) holder;
            mViewHolder.bind(position);

        } else if (holder instanceof FooterViewHolder) {
        }
    }

    public void setOnDeleteClickListener(OnDeleteClickListener mOnDeleteClickListener) {
        this.mOnDeleteClickListener = mOnDeleteClickListener;
    }

    public void setOnFavoriteClickListener(OnToggleChanges listener) {
        this.mFavoriteListener = listener;
    }

    public void setOnDownloadClickListener(OnDownloadClickListener listener) {
        this.mDownloadListener = listener;
    }

    /**
     * Converts a 24-hour timestamp to day/month/year with a 12-hour clock, so a time part of
     * 13:05:00 becomes 01:05 PM. If parsing fails the stack trace is printed and the input comes
     * back unchanged, so the date shows as received.
     */
    private String getFormattedDate(String FromDate) {
        SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        SimpleDateFormat toDateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm a");
        try {
            FromDate = toDateFormat.format(mDateFormat.parse(FromDate));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return FromDate;
    }

    @Override
    public int getItemCount() {
        return mNotificationList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // isFooter is tested first, so the footer position never reads the list; any other
        // position takes the type stored on its model.
        return isFooter(position) ? TYPE_PROGRESS : mNotificationList.get(position).getType();
    }

    private boolean isFooter(int position) {
        return position == getItemCount();
    }

    /**
     * Stores the new size and rebinds every row through notifyDataSetChanged, since each bind
     * applies FontSize to its message text.
     */
    public void setFontSize(int size) {
        this.FontSize = size;
        notifyDataSetChanged();
    }

    /**
     * Click handlers of other rows keep the positions from their last bind, so they need rebinding
     * before their positions match the list again.
     */
    public void removeFromPosition(int position) {
        mNotificationList.remove(position);
    }

    /**
     * Updates the model only; the star icon on screen changes when the row is bound again.
     */
    public void setFavorite(int position, int isFavorite) {
        mNotificationList.get(position).setIsFavorite(isFavorite);
    }

    /**
     * View Holder for Notification.
     */
    private class NotificationViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        AppCompatTextView txtMessage;
        TextView txtDate, txtExtraLink;
        ImageView imgNotification, tgFavorite, imgDelete;


        public NotificationViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDate = itemView.findViewById(R.id.txtNotificationDate);
            imgNotification = itemView.findViewById(R.id.imgNotification);
            tgFavorite = itemView.findViewById(R.id.tgFavorite);
            imgDelete = itemView.findViewById(R.id.imgDeleteNote);
            txtExtraLink = itemView.findViewById(R.id.txtExtraLink);

        }

        /**
         * Fills a text or image row from the model at position. That final position is captured by
         * every click handler created here, so they act on whatever item sits at that index when
         * clicked.
         */
        public void bind(final int position) {
            txtTitle.setText(mNotificationList.get(position).getNoteTitle());
            txtDate.setText(getFormattedDate(mNotificationList.get(position).getNoteDate()));
            // Logs the raw extra notes value before any check for null or for the literal "null".
            Messages.debugOnLog("ExtraLinka", mNotificationList.get(position).getExtraNotes());
            // Asterisk pairs in the message become bold and the asterisks are dropped, as
            // getSpannedText shows.
            txtMessage.setText(getSpannedText(mNotificationList.get(position).getNoteMessage()));
            txtMessage.setTextSize(FontSize);
            try {

                // The image load waits for the next pre-draw pass of this view's tree instead of
                // starting right away.
                ViewTreeObserver vto = imgNotification.getViewTreeObserver();
                vto.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                    @Override
                    public boolean onPreDraw() {
                        // Removed first so the load runs once per bind rather than on every frame.
                        // The observer is fetched again because one obtained earlier may no longer
                        // be alive.
                        imgNotification.getViewTreeObserver().removeOnPreDrawListener(this);
                        // Try the cached image first, then fall back to the network
                        Picasso.with(mContext)
                                .load(mNotificationList.get(position).getNoteImage())
                                .networkPolicy(NetworkPolicy.OFFLINE)
                                .into(imgNotification, new Callback() {

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        // Reached when the OFFLINE request finds nothing cached;
                                        // this second request uses Picasso's default policy. Its
                                        // failure is ignored, leaving the view as it was.
                                        Picasso.with(mContext)
                                                .load(mNotificationList.get(position).getNoteImage())
                                                .into(imgNotification, new Callback() {
                                                    @Override
                                                    public void onSuccess() {

                                                    }

                                                    @Override
                                                    public void onError() {

                                                    }
                                                });
                                    }
                                });
                        // Returning true lets the current draw pass go on.
                        return true;
                    }
                });

                // The pre-draw listener above is added for every row, but only image rows make the
                // view visible.
                if (mNotificationList.get(position).getType() == TYPE_IMAGE) {
                    imgNotification.setVisibility(View.VISIBLE);
                } else {
                    imgNotification.setVisibility(View.GONE);
                }

                imgNotification.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Messages.debugOnLog("MsgType", "Type : "+mNotificationList.get(position).getType());
                        // Rechecks the type at click time, so a tap on a non-image item does
                        // nothing. The zoom screen receives the image address under the image_url
                        // extra.
                        if (mNotificationList.get(position).getType() == TYPE_IMAGE) {
                            Intent intent = new Intent(mContext, ImageZoomActivity.class);
                            intent.putExtra("image_url", mNotificationList.get(position).getNoteImage());
                            mContext.startActivity(intent);
                        }
                    }
                });

                txtExtraLink.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A missing handler app raises ActivityNotFoundException, which is caught
                        // and ignored, so the tap does nothing.
                        try {
                            String url = mNotificationList.get(position).getExtraNotes();
                            if (url != null && !url.equalsIgnoreCase("")) {
                                txtExtraLink.setVisibility(View.VISIBLE);
                                Intent i = new Intent(Intent.ACTION_VIEW);
                                i.setData(Uri.parse(url));
                                mContext.startActivity(i);
                            } else {
                                txtExtraLink.setVisibility(View.GONE);
                            }
                        } catch (ActivityNotFoundException anfe) {

                        }
                    }
                });
                String url = mNotificationList.get(position).getExtraNotes();
                // Null, empty and the literal "null" in any letter case all count as no link; only
                // other values show the link text.
                if (url != null && !url.equalsIgnoreCase("") && !url.equalsIgnoreCase("null")) {
                    txtExtraLink.setVisibility(View.VISIBLE);
                    txtExtraLink.setText(mNotificationList.get(position).getExtraNotes());
                } else {
                    txtExtraLink.setVisibility(View.GONE);
                }

            } catch (Exception e) {
                // Any exception in the image and link setup is printed and hides the image. Steps
                // after the failing one in that block are skipped, while the favorite and delete
                // wiring below still runs.
                e.printStackTrace();
                imgNotification.setVisibility(View.GONE);
            }
            tgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the flag at click time, so repeated taps alternate between 1 and 0.
                    // The listener gets the new state before the model changes: a flag of 1 sends
                    // false, then the model gets 0 and the outline star.
                    boolean isChecked = mNotificationList.get(position).getIsFavorite() == 1;
                    if (mFavoriteListener != null) {
                        mFavoriteListener.onToggleChanges(position, mNotificationList.get(position).getId(), !isChecked);
                    }
                    mNotificationList.get(position).setIsFavorite(!isChecked ? 1 : 0);
                    if (mNotificationList.get(position).getIsFavorite() == 1) {
                        tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_700_18dp));
                    } else {
                        tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_700_18dp));
                    }
                }
            });
            // Shows the stored state: 1 is the filled star, and any other value is the outline.
            if (mNotificationList.get(position).getIsFavorite() == 1) {
                tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_700_18dp));
            } else {
                tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_700_18dp));
            }

            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a flag of exactly 0 allows delete, and the listener receives the view,
                    // position and id to do the removal. Any other flag shows a toast instead.
                    if (mNotificationList.get(position).getIsFavorite() == 0) {
                        if (mOnDeleteClickListener != null) {
                            mOnDeleteClickListener.OnDeleteClickListener(v, position, mNotificationList.get(position).getId());
                        }
                    } else {
                        Messages.debugOnToast(mContext, "Favorite Message cannot be delete.");
                    }
                }
            });

        }

    }

    /**
     * View Holder for file Notification.
     */
    private class FileNotificationViewHolder extends RecyclerView.ViewHolder {
        TextView txtTitle;
        AppCompatTextView txtMessage;
        TextView txtDate;
        TextView txtExtraLink;
        ImageView imgNotificationType;
        Button btnDownload;
        LinearLayout lnrButtonDownload;
        ImageView tgFavorite;
        ImageView imgDelete;


        public FileNotificationViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txtTitle);
            txtMessage = itemView.findViewById(R.id.txtMessage);
            txtDate = itemView.findViewById(R.id.txtNotificationDate);
            imgNotificationType = itemView.findViewById(R.id.imgNotificationType);
            btnDownload = itemView.findViewById(R.id.btnDownload);
            lnrButtonDownload = itemView.findViewById(R.id.lnrButtonDownload);
            tgFavorite = itemView.findViewById(R.id.tgFavorite);
            imgDelete = itemView.findViewById(R.id.imgDeleteNote);
            txtExtraLink = itemView.findViewById(R.id.txtExtraLink);

        }

        /**
         * Fills a file row with title, date, extra link and message as the other row type does,
         * then picks an icon and file type from the file name and wires download, favorite and
         * delete.
         */
        public void bind(final int position) {
            txtTitle.setText(mNotificationList.get(position).getNoteTitle());
            txtDate.setText(getFormattedDate(mNotificationList.get(position).getNoteDate()));
            try {
                String url = mNotificationList.get(position).getExtraNotes();
                if (url != null && !url.equalsIgnoreCase("") && !url.equalsIgnoreCase("null")) {
                    txtExtraLink.setVisibility(View.VISIBLE);
                    txtExtraLink.setText(mNotificationList.get(position).getExtraNotes());
                } else {
                    txtExtraLink.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Only the visibility step is guarded; the click handler below is set whatever
                // happens here.
                e.printStackTrace();
            }
            txtExtraLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        String url = mNotificationList.get(position).getExtraNotes();
                        // Null and empty values are skipped. A missing handler app is caught and
                        // ignored.
                        if (url != null && !url.equalsIgnoreCase("")) {
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            mContext.startActivity(i);
                        }

                    } catch (ActivityNotFoundException anfe) {

                    }
                }
            });
            txtMessage.setText(getSpannedText(mNotificationList.get(position).getNoteMessage()));
            txtMessage.setTextSize(FontSize);

            // File name suffixes map to FileType: pdf is 3, doc/docs/docx is 2, xls/xlsx is 1.
            // Only all-lower or all-upper suffixes match, so ".Pdf" matches none: the icon keeps
            // the layout's, and FileType stays 0 rather than the previous row's.
            FileType = 0;
            // Tests run in the order pdf, Word, Excel, and the first match wins, so a name like
            // report.xls.pdf counts as pdf.
            if (mNotificationList.get(position).getNoteFileName().endsWith(".pdf")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".PDF")) {
                imgNotificationType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.pdf));
                FileType = OnDownloadClickListener.FILE_TYPE_PDF;
            } else if (mNotificationList.get(position).getNoteFileName().endsWith(".docs")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".DOCS")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".doc")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".DOC")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".docx")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".DOCX")) {
                imgNotificationType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.doc));
                FileType = OnDownloadClickListener.FILE_TYPE_DOCS;
            } else if (mNotificationList.get(position).getNoteFileName().endsWith(".xls")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".xlsx")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".XLSX")
                    || mNotificationList.get(position).getNoteFileName().endsWith(".XLS")) {
                imgNotificationType.setImageDrawable(mContext.getResources().getDrawable(R.drawable.excel));
                FileType = OnDownloadClickListener.FILE_TYPE_EXCEL;
            }
            // Keep this item's file type; the shared field changes with every bound item
            final int fileType = FileType;

            // Downloaded items show Open; otherwise the label stays as the layout gives it, since
            // nothing sets it here.
            if (mNotificationList.get(position).getIsDownloaded() == 1) {
                btnDownload.setText("Open");
            }
            // Passes the id, file name, file type snapshot and position of this row to the
            // download listener.
            btnDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadClickListener(v, mNotificationList.get(position).getId(), mNotificationList.get(position).getNoteFileName(), fileType, position);
                    }
                }
            });

            // Same call as the button's, so taps on the container and on the button act alike.
            lnrButtonDownload.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mDownloadListener != null) {
                        mDownloadListener.onDownloadClickListener(v, mNotificationList.get(position).getId(), mNotificationList.get(position).getNoteFileName(), fileType, position);
                    }
                }
            });
            // Same toggle as the message row: the listener hears the new state first, then the
            // model flag and star icon change.
            tgFavorite.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    boolean isChecked = mNotificationList.get(position).getIsFavorite() == 1;
                    if (mFavoriteListener != null) {
                        mFavoriteListener.onToggleChanges(position, mNotificationList.get(position).getId(), !isChecked);
                    }
                    mNotificationList.get(position).setIsFavorite(!isChecked ? 1 : 0);
                    if (mNotificationList.get(position).getIsFavorite() == 1) {
                        tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_700_18dp));
                    } else {
                        tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_700_18dp));
                    }
                }
            });
            if (mNotificationList.get(position).getIsFavorite() == 1) {
                tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_grey_700_18dp));
            } else {
                tgFavorite.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_star_border_grey_700_18dp));
            }

            // As in the message row, favorites cannot be deleted and show a toast through Messages
            // instead.
            imgDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mNotificationList.get(position).getIsFavorite() == 0) {
                        if (mOnDeleteClickListener != null) {
                            mOnDeleteClickListener.OnDeleteClickListener(v, position, mNotificationList.get(position).getId());
                        }
                    } else {
                        Messages.debugOnToast(mContext, "Favorite Message cannot be delete.");
                    }
                }
            });

        }

    }

    /**
     * Footer row showing a progress bar.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        /**
         * Binds no data; onBindViewHolder leaves this row as inflated.
         */
        public FooterViewHolder(View itemView) {
            super(itemView);
            progressBar = itemView.findViewById(R.id.progressbar);


        }
    }

    // Renders text wrapped in *asterisks* bold and removes the asterisks
    private SpannableStringBuilder getSpannedText(String Text) {
        // Non-greedy match from one asterisk to the next, so pairs are taken left to right. The
        // dot does not cross line breaks, so a pair split over lines stays plain, and a lone
        // asterisk stays as text.
        String pattern = "(\\*.*?\\*)";
        Pattern boldPattern = Pattern.compile(pattern);
        Matcher myMatcher = boldPattern.matcher(Text);
        SpannableStringBuilder spannedText = new SpannableStringBuilder(Text);
        // Each earlier match deleted two characters, so offsets from the matcher, which reads the
        // original text, sit two places further right per earlier match.
        int matchesSoFar = 0;
        while (myMatcher.find()) {

            // For "a *b* c *d*" the second match spans 8 to 11 in the original; after one match it
            // becomes 6 to 9 in the builder, which by then reads "a b c *d*".
            int start = myMatcher.start() - matchesSoFar * 2;
            int end = myMatcher.end() - matchesSoFar * 2;

            // The span covers only the inner text, from start + 1 to end - 1, and exclusive flags
            // keep it from growing when text is inserted at its edges.
            spannedText.setSpan(new StyleSpan(Typeface.BOLD),
                    start + 1,
                    end - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The opening asterisk is deleted first, which moves the closing one from end - 1 to
            // end - 2, and the span shifts left with the text. In the example's first match, start
            // 2 and end 5: deleting 2 to 3 leaves the closing asterisk at 3, which delete(3, 4)
            // then removes.
            spannedText.delete(start, start + 1); spannedText.delete(end - 2, end - 1);
            matchesSoFar++;
        }

        return spannedText;
    }

}
