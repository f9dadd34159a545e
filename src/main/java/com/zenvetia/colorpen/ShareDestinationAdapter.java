/*
 * Turns a list of share-destination strings into list rows, each showing one fixed icon and a
 * localized title. The title is chosen by matching the string against Define constants. Rows are
 * recycled: a new row is inflated only when convertView is null, and its views are stored in a
 * ViewTag set as the row's tag, so later reuse skips findViewById. The adapter keeps the caller's
 * list itself, not a copy, so count and items always reflect that list's current contents.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ShareDestinationAdapter extends BaseAdapter {

    private LayoutInflater mInflater = null;
    private Context mContext = null;
    private ArrayList<String> mDestination;
    /**
     * Holds the tag of the row currently being bound; it is reassigned at the start of every
     * getView call.
     */
    private ViewTag mViewTag = null;

    public ShareDestinationAdapter(Context context, ArrayList<String> destination) {
        this.mContext = context;
        this.mDestination = destination;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mDestination.size();
    }

    @Override
    public Object getItem(int position) {
        return mDestination.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position itself as the id, so ids are only as stable as the list order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Inflating with a null parent means the root element's layout_ attributes from the
            // XML are not applied.
            convertView = mInflater.inflate(R.layout.share_destination_adapter_layout, null);
            mViewTag = new ViewTag((ImageView) convertView.findViewById(R.id.imageView_destination_icon),
                    (TextView) convertView.findViewById(R.id.textView_destination_title),
                    (LinearLayout) convertView.findViewById(R.id.linearLayout_item)
            );
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        // The contains checks for MESSENGE and MAIL come before the later equals checks, so any
        // string containing either substring gets those labels first. A string matching no branch
        // sets no title, so the row keeps the text from the layout or from the row it recycled.
        if(mDestination.get(position).equals(Define.FACEBOOK)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_facebook));
        } else if(mDestination.get(position).equals(Define.WEIBO)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_weibo));
        } else if(mDestination.get(position).equals(Define.FACEBOOK_MESSENGE)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_facebook_msg));
        } else if(mDestination.get(position).contains(Define.MESSENGE)) { //system msg may not contian "com." string or package name , so use "mms" as string
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_system_msg));
        } else if(mDestination.get(position).contains(Define.MAIL)) { //system mail may not contian "com." string or package name , so use "mail" as string
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_system_mail));
        } else if(mDestination.get(position).equals(Define.GMAIL)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_google_mail));
        } else if(mDestination.get(position).equals(Define.LINE)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_line));
        } else if(mDestination.get(position).equals(Define.WECHAT)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_wechat));
        } else if(mDestination.get(position).equals(Define.INSTAGRAM)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_instagram));
        } else if(mDestination.get(position).equals(Define.DROPBOX)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_dropbox));
        } else if(mDestination.get(position).equals(Define.GOOGLE_DRIVE)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_google_drive));
        } else if(mDestination.get(position).equals(Define.GOOGLE_PLUS)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_google_plus));
        } else if(mDestination.get(position).equals(Define.WHAT_APP)) {
            mViewTag.mShareTitle.setText(mContext.getResources().getString(R.string.Com_wechat));
        }

        // Every row gets the same history drawable whatever the destination.
        mViewTag.mShareIconIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.history));

        return convertView;
    }

    /**
     * View holder saved as a row's tag, so a recycled row reaches its icon, title and container
     * without looking them up again.
     */
    class ViewTag {
        public ViewTag(ImageView shareIcon, TextView shareTitle, LinearLayout linearLayout) {
            this.mShareIconIV = shareIcon;
            this.mShareTitle = shareTitle;
            this.mItemLL = linearLayout;
        }

        ImageView mShareIconIV;
        TextView mShareTitle;
        LinearLayout mItemLL;
    }

}
