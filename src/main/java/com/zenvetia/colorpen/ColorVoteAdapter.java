/*
 * Feeds a list view with one row per ColorsVote: its name, an edit icon and a strip of color
 * swatches. Row backgrounds are chosen by position parity and by the vote id last saved in
 * PreferenceInfoManager. Each user action becomes a Message sent to the constructor's Handler,
 * with the row position in arg1 and, for swatches, the color index in arg2. setAction switches
 * modes for later binds, and a tapped swatch is stored as the selection that the next rebuild of
 * the rows highlights. The swatch views of each row are also kept in a list that the caller can
 * read through getAdapterListItem.
 */
package com.zenvetia.colorpen;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvetia.colorpen.structure.ColorsVote;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Serves as the click and long-click listener of every swatch, so onClick and onLongClick tell
 * rows and colors apart by the position and index stored on each ColorView.
 */
public class ColorVoteAdapter extends BaseAdapter implements View.OnClickListener, View.OnLongClickListener {

    /**
     * Holder of the row currently being bound; getView reassigns it on each call, so it is only
     * meaningful during that call.
     */
    private ViewTag                     mViewTag;

    private Context                     mContext          = null;
    private ArrayList<ColorsVote>       mColorVote        = null;
    private LayoutInflater              mInflater         = null;
    /**
     * Receives every message this adapter sends; the caller owns it and decides how each R.id code
     * is handled.
     */
    private Handler                     mHandler          = null;

    /**
     * NONE is normal mode, where taps on the name choose or export a vote. EDIT_VOTE and ADD_VOTE
     * hide the edit icon, and 1 leaves the icon as the recycled view had it.
     */
    private int                         mAction           = MyColorVoteActivity.NONE;

    private PreferenceInfoManager       mPreferenceInfoManager;

    /**
     * Vote position and color index of the last tapped swatch, or -1 when nothing is selected;
     * resetSelectFocus puts both back to -1.
     */
    private int                         mSelectVoteIndex  = -1;
    private int                         mSelectColorIndex = -1;

    /**
     * Set by a long press in editing modes, so the click that Android delivers afterwards is
     * swallowed instead of selecting the swatch.
     */
    private boolean                     mIsLongClick      = false;

    /**
     * Swatch views indexed by row position, rebuilt by setEditColorVoteStatus each time a row is
     * bound; padding entries for rows not yet bound stay empty.
     */
    private ArrayList<ArrayList<View>>  mEditColorVoteView = new ArrayList<ArrayList<View>>();

    public ColorVoteAdapter(Context context, ArrayList<ColorsVote> colorVote, Handler handler) {

        super();
        mContext = context;
        mColorVote = colorVote;
        mHandler = handler;
        mInflater = LayoutInflater.from(context);
        mPreferenceInfoManager = PreferenceInfoManager.getInstance(mContext);
    }

    @Override
    public int getCount() {

        return mColorVote.size();
    }

    @Override
    public Object getItem(int position) {

        return mColorVote.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Holder pattern: a new row is inflated and its views are looked up once, while a recycled
        // row reuses the tag stored on it.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.color_vote_adapter_layout, null);
            mViewTag = new ViewTag((FrameLayout) convertView.findViewById(R.id.framelayout_selected),
                    (FrameLayout) convertView.findViewById(R.id.edit_note_att),
                    (ImageView) convertView.findViewById(R.id.imageview_edit_vote),
                    (TextView) convertView.findViewById(R.id.textview_color_vote_name),
                    (LinearLayout) convertView.findViewById(R.id.linearLayout_listview_color_vote_color),
                    (LinearLayout) convertView.findViewById(R.id.linearlayout_edit_vote));
            convertView.setTag(mViewTag);
        } else {
            mViewTag = (ViewTag) convertView.getTag();
        }

        // Even rows use the even frame and odd rows the plain frame, giving alternating stripes.
        // In both cases the outer frame is drawn only around the vote whose id matches the one
        // last saved as selected. Other rows are set to transparent, so a recycled view drops an
        // old highlight.
        if (position % 2 == 0) {
            if (mColorVote.get(position).mVoteID.equals(mPreferenceInfoManager.getLastSelectColorVoteID())) {
                mViewTag.mBackgroundFL.setBackground(mContext.getResources().getDrawable(R.drawable.vote_outside_background_frame));
            } else {
                mViewTag.mBackgroundFL.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
            mViewTag.mSelectedFL.setBackground(mContext.getResources().getDrawable(R.drawable.vote_even_background_frame));
        } else {
            if (mColorVote.get(position).mVoteID.equals(mPreferenceInfoManager.getLastSelectColorVoteID())) {
                mViewTag.mBackgroundFL.setBackground(mContext.getResources().getDrawable(R.drawable.vote_outside_background_frame));
            } else {
                mViewTag.mBackgroundFL.setBackgroundColor(mContext.getResources().getColor(R.color.transparent));
            }
            mViewTag.mSelectedFL.setBackground(mContext.getResources().getDrawable(R.drawable.vote_background_frame));
        }

        mViewTag.mColorVoteNameTV.setText(mColorVote.get(position).mVoteName);
        // ADD_VOTE falls through into default, which only breaks.
        switch (mAction) {
        case MyColorVoteActivity.NONE:
            mViewTag.mEditModeIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.actionbar_edit_selector));
            mViewTag.mEditModeIV.setVisibility(View.VISIBLE);
            break;
        case MyColorVoteActivity.EDIT_VOTE:
            mViewTag.mEditModeIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.actionbar_edit_selector));
            mViewTag.mEditModeIV.setVisibility(View.GONE);
            break;
        case 1:
            break;
        case MyColorVoteActivity.ADD_VOTE:
            mViewTag.mEditModeIV.setImageDrawable(mContext.getResources().getDrawable(R.drawable.edit_category_delete_selector));
            mViewTag.mEditModeIV.setVisibility(View.GONE);
        default:
            break;
        }

        // The vote with id Global.HISTORY_ID is shown read-only
        if (mColorVote.get(position).mVoteID.equals(Global.HISTORY_ID)) {
            mViewTag.mColorVoteNameTV.setClickable(false);
            mViewTag.mColorVoteNameTV.setEnabled(false);
            mViewTag.mEditModeIV.setVisibility(View.GONE);
            mViewTag.mColorVoteNameTV.setBackground(null);
        } else {
            mViewTag.mColorVoteNameTV.setClickable(true);
            mViewTag.mColorVoteNameTV.setEnabled(true);
            mViewTag.mColorVoteNameTV.setBackground(mContext.getResources().getDrawable(R.drawable.vote_text_background_frame));
        }

        // Listeners are set on every bind, so a recycled row reports its current position rather
        // than the one it was first built for.
        mViewTag.mEditModeLL.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Message msg = new Message();
                msg.arg1 = position;
                msg.what = R.id.click_vote_to_edit;
                mHandler.sendMessage(msg);
            }
        });

        mViewTag.mColorVoteNameTV.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Taps and long presses on the name are reported only in normal mode (mAction ==
                // NONE).
                if (mAction == MyColorVoteActivity.NONE) {
                    Message msg = new Message();
                    msg.arg1 = position;
                    msg.what = R.id.click_vote_textview_to_choose;
                    mHandler.sendMessage(msg);
                }
            }
        });

        mViewTag.mColorVoteNameTV.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {

                if (mAction == MyColorVoteActivity.NONE) {
                    Message msg = new Message();
                    msg.arg1 = position;
                    msg.what = R.id.click_vote_textview_to_choose_export;
                    mHandler.sendMessage(msg);
                }

                // Returning true consumes the long press, so no click (choose) follows it.
                return true;
            }
        });

        // Rebuilds the swatch strip from scratch, because a recycled row still holds the swatches
        // of whatever vote it showed before.
        setEditColorVoteStatus(mViewTag, mColorVote, position);

        return convertView;
    }

    /**
     * Clears the swatch selection; the change shows only once the rows are rebound.
     */
    public void resetSelectFocus() {

        this.mSelectVoteIndex = -1;
        this.mSelectColorIndex = -1;
    }

    /**
     * Only affects later binds; rows already on screen keep their icon state until the list
     * redraws them.
     */
    public void setAction(int action) {

        mAction = action;
    }

    @SuppressWarnings("deprecation")
    private void setEditColorVoteStatus(ViewTag viewTag, ArrayList<ColorsVote> colorVote, int position) {

        // Grows the outer list until index position exists. With 0 lists and position 2, i runs
        // -1, 0, 1 and three lists are added; with 3 lists and position 1, nothing is added.
        for (int i = mEditColorVoteView.size() - 1; i < position; i++) {
            mEditColorVoteView.add(new ArrayList<View>());
        }

        // Empties this row's list from the end, so each removal never shifts an index still to be
        // visited.
        for (int i = mEditColorVoteView.get(position).size() - 1; i >= 0; i--) {
            mEditColorVoteView.get(position).remove(i);
        }

        viewTag.mColorVoteColors.removeAllViews();

        for (int i = 0; i < colorVote.get(position).mColorNumberArrayList.size(); i++) {
            ColorView linedView = new ColorView(mContext);
            linedView.setVotePosition(position);
            // This equals i, because the row's list was emptied above and gains exactly one view
            // per pass.
            linedView.setColorIndex(mEditColorVoteView.get(position).size());
            LinearLayout.LayoutParams viewLp = new LinearLayout.LayoutParams((int) mContext.getResources().getDimension(
                    R.dimen.color_vote_editing_color_height_width), (int) mContext.getResources().getDimension(
                    R.dimen.color_vote_editing_color_height_width));
            viewLp.gravity = Gravity.CENTER;

            // The history vote is drawn as a tinted circle and every other vote as a tinted
            // rectangle frame; the circle always uses the regular inset dimensions.
            if (colorVote.get(position).mVoteID.equals(Global.HISTORY_ID)) {
                LayerDrawable colorLd = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.vote_history_circle);
                // SRC mode replaces the layer's colors with the vote color, so the resource's own
                // color does not show.
                colorLd.getDrawable(0).setColorFilter(colorVote.get(position).mColorNumberArrayList.get(i).mColor, PorterDuff.Mode.SRC);

                // The history row is highlighted only when the selected vote index is 0, and only
                // on the swatch whose index equals the selected color. The selected swatch stacks
                // the circle as layer 1 over bg_selected_color_circle, with insets so the ring
                // shows around it.
                if (mSelectVoteIndex != -1 && mSelectVoteIndex == 0) {
                    if (i == mSelectColorIndex) {
                        Drawable[] drawable = { mContext.getResources().getDrawable(R.drawable.bg_selected_color_circle), colorLd };
                        LayerDrawable selectedLd = new LayerDrawable(drawable);
                        if (Global.mRealWindowHeight < 500) {
                            selectedLd.setLayerInset(1, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                    .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                    R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                        } else {
                            selectedLd.setLayerInset(1, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                    .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                    R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                        }
                        linedView.setBackground(selectedLd);
                    } else {
                        Drawable[] drawable = { colorLd };
                        LayerDrawable selectedLd = new LayerDrawable(drawable);
                        if (Global.mRealWindowHeight < 500) {
                            selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                    .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                    R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                        } else {
                            selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                    .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                    R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                        }
                        linedView.setBackground(selectedLd);
                    }
                } else {
                    Drawable[] drawable = { colorLd };
                    LayerDrawable selectedLd = new LayerDrawable(drawable);
                    if (Global.mRealWindowHeight < 500) {
                        selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                    } else {
                        selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left), (int) mContext
                                .getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources().getDimension(
                                R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(R.dimen.color_rectangle_bottom));
                    }
                    linedView.setBackground(selectedLd);
                }
            } else {
                // Layers 0 and 2 of the frame both take the vote color.
                LayerDrawable ld = (LayerDrawable) mContext.getResources().getDrawable(R.drawable.edit_color_vote_select_color_frame);
                ld.getDrawable(0).setColorFilter(colorVote.get(position).mColorNumberArrayList.get(i).mColor, PorterDuff.Mode.SRC);
                ld.getDrawable(2).setColorFilter(colorVote.get(position).mColorNumberArrayList.get(i).mColor, PorterDuff.Mode.SRC);
                // Non-history rows are highlighted only when the selection lies in this very row
                // and at a vote position other than 0, which the history branch checks instead.
                if (mSelectVoteIndex != -1 && mSelectVoteIndex != 0) {
                    if (position == mSelectVoteIndex) {
                        if (i == mSelectColorIndex) {
                            Drawable[] drawable = { mContext.getResources().getDrawable(R.drawable.bg_selected_color_rectangle), ld };
                            LayerDrawable selectedLd = new LayerDrawable(drawable);
                            // When Global.mRealWindowHeight is below 500, the small inset
                            // dimensions are used; otherwise the regular ones are.
                            if (Global.mRealWindowHeight < 500) {
                                selectedLd.setLayerInset(1, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_left),
                                        (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_top), (int) mContext
                                                .getResources().getDimension(R.dimen.color_rectangle_small_right), (int) mContext
                                                .getResources().getDimension(R.dimen.color_rectangle_small_bottom));
                            } else {
                                selectedLd.setLayerInset(1, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left),
                                        (int) mContext.getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources()
                                                .getDimension(R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(
                                                R.dimen.color_rectangle_bottom));
                            }
                            linedView.setBackground(selectedLd);
                        } else {
                            Drawable[] drawable = { ld };
                            LayerDrawable selectedLd = new LayerDrawable(drawable);
                            if (Global.mRealWindowHeight < 500) {
                                selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_left),
                                        (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_top), (int) mContext
                                                .getResources().getDimension(R.dimen.color_rectangle_small_right), (int) mContext
                                                .getResources().getDimension(R.dimen.color_rectangle_small_bottom));
                            } else {
                                selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left),
                                        (int) mContext.getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources()
                                                .getDimension(R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(
                                                R.dimen.color_rectangle_bottom));
                            }
                            linedView.setBackground(selectedLd);
                        }
                    } else {
                        Drawable[] drawable = { ld };
                        LayerDrawable selectedLd = new LayerDrawable(drawable);
                        if (Global.mRealWindowHeight < 500) {
                            selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_left),
                                    (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_top), (int) mContext.getResources()
                                            .getDimension(R.dimen.color_rectangle_small_right), (int) mContext.getResources().getDimension(
                                            R.dimen.color_rectangle_small_bottom));
                        } else {
                            selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left),
                                    (int) mContext.getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources()
                                            .getDimension(R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(
                                            R.dimen.color_rectangle_bottom));
                        }
                        linedView.setBackground(selectedLd);
                    }
                } else {
                    Drawable[] drawable = { ld };
                    LayerDrawable selectedLd = new LayerDrawable(drawable);
                    if (Global.mRealWindowHeight < 500) {
                        selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_left),
                                (int) mContext.getResources().getDimension(R.dimen.color_rectangle_small_top), (int) mContext.getResources()
                                        .getDimension(R.dimen.color_rectangle_small_right), (int) mContext.getResources().getDimension(
                                        R.dimen.color_rectangle_small_bottom));
                    } else {
                        selectedLd.setLayerInset(0, (int) mContext.getResources().getDimension(R.dimen.color_rectangle_left),
                                (int) mContext.getResources().getDimension(R.dimen.color_rectangle_top), (int) mContext.getResources()
                                        .getDimension(R.dimen.color_rectangle_right), (int) mContext.getResources().getDimension(
                                        R.dimen.color_rectangle_bottom));
                    }
                    linedView.setBackground(selectedLd);
                }
            }

            // Every swatch except the last gets a right margin, so spacing appears only between
            // swatches.
            if (i != colorVote.get(position).mColorNumberArrayList.size() - 1) {
                viewLp.rightMargin = (int) mContext.getResources().getDimension(R.dimen.history_PopupWindow_color_margin_right);
            }

            linedView.setLayoutParams(viewLp);
            // Below KitKat the local counter supplies view ids; from KitKat on,
            // View.generateViewId does.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                linedView.setId(getViewID());
            } else {
                linedView.setId(View.generateViewId());
            }
            linedView.setOnClickListener(this);
            linedView.setOnLongClickListener(this);
            // Passing 0 for both specs means UNSPECIFIED with no size limit, so the view is
            // measured at its natural size.
            linedView.measure(0, 0);
            // Stored at index i of the row's list, which matches its color index.
            mEditColorVoteView.get(position).add(linedView);

            viewTag.mColorVoteColors.addView(linedView);
        }
    }

    /**
     * Shared by all adapter instances in the process; it starts at 1, so no generated id is 0.
     */
    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);

    /**
     * Compare-and-set loop: it reads the counter, computes the next value and retries if another
     * thread changed the counter first, then returns the value it claimed. At 0x00ffffff the next
     * value wraps to 1, so ids stay between 1 and 0x00ffffff.
     */
    private int getViewID() {

        for (;;) {
            final int result = sNextGeneratedId.get();
            int newValue = result + 1;
            if (newValue > 0x00ffffff) newValue = 1; // Roll over to 1, not 0.
            if (sNextGeneratedId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }

    /**
     * Returns the adapter's own list rather than a copy, so the caller sees each rebuild and any
     * change it makes reaches the adapter.
     */
    public ArrayList<ArrayList<View>> getAdapterListItem() {

        return mEditColorVoteView;
    }

    /**
     * A plain tap stores the swatch as the selection and reports its vote and color; a tap that
     * follows a handled long press only clears the flag.
     */
    @Override
    public void onClick(View v) {

        if (!mIsLongClick) {
            ColorView linedView = (ColorView) v;
            Message msg = new Message();
            mSelectVoteIndex = linedView.mVotePosition;
            mSelectColorIndex = linedView.mColorIndex;
            msg.arg1 = linedView.mVotePosition;
            msg.arg2 = linedView.mColorIndex;
            msg.what = R.id.click_vote_color_to_choose;
            mHandler.sendMessage(msg);
        } else {
            mIsLongClick = false;
        }
    }

    /**
     * Returning false leaves the press unconsumed, so Android also delivers a click, and
     * mIsLongClick makes onClick drop it. In normal mode nothing is sent and the flag stays false,
     * so the following click selects the swatch as usual.
     */
    @Override
    public boolean onLongClick(View v) {

        if (mAction != MyColorVoteActivity.NONE) {
            mIsLongClick = true;
            ColorView linedView = (ColorView) v;
            Message msg = new Message();
            msg.arg1 = linedView.mVotePosition;
            msg.arg2 = linedView.mColorIndex;
            msg.what = R.id.long_click_vote_color_to_choose;
            mHandler.sendMessage(msg);
        }

        return false;
    }

    /**
     * Row views looked up once in getView and cached as the row's tag.
     */
    class ViewTag {

        FrameLayout    mSelectedFL;
        FrameLayout    mBackgroundFL;
        TextView       mColorVoteNameTV;
        ImageView      mEditModeIV;
        LinearLayout   mColorVoteColors;
        LinearLayout   mEditModeLL;

        public ViewTag(FrameLayout selectedFrameLayout, FrameLayout backgroundFrameLayout, ImageView editModeImageView,
                TextView colorVoteNameTextView, LinearLayout colorVoteColors, LinearLayout editModeLinearLayout) {

            this.mSelectedFL = selectedFrameLayout;
            this.mBackgroundFL = backgroundFrameLayout;
            this.mColorVoteNameTV = colorVoteNameTextView;
            this.mEditModeIV = editModeImageView;
            this.mColorVoteColors = colorVoteColors;
            this.mEditModeLL = editModeLinearLayout;
        }
    }

    /**
     * Swatch view that carries its row position and its index within the row; both stay -1 until
     * setEditColorVoteStatus sets them, and the click handlers read them to fill the message.
     */
    class ColorView extends View {

        public int mVotePosition = -1;
        public int mColorIndex   = -1;

        public ColorView(Context context) {

            super(context);
        }

        public void setVotePosition(int votePosition) {

            this.mVotePosition = votePosition;
        }

        public void setColorIndex(int colorIndex) {

            this.mColorIndex = colorIndex;
        }
    }
}
