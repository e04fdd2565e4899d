/*
 * Shows channel and programme details over the player and keeps its height fitted to them.
 * setVisibility triggers refresh, which fills the views from the activity. applyState then picks
 * which rows show, and updateBanner measures the content and animates or sets the new height.
 * heightAnimator, bannerHeight, lastChannelName, skipUpdate and deferredUpdate are shared between
 * these steps and the animation's end listener.
 */
package com.milefen.android.androidtv.livetv;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.milefen.android.R;
import com.milefen.android.androidtv.AndroidTVActivity;
import com.squareup.picasso.Picasso;

import java.util.Date;

import app.guide.BannerHeightAnimator;
import app.guide.ChannelBitmapTarget;
import app.guide.ChannelImageCallback;
import tv.data.Channel;
import tv.data.ChannelImage;
import tv.data.Program;

/**
 * The banner over the TV player (layout channel_banner): channel number, logo and name, and the
 * programme now on with its time, description and image. It reads them from its
 * AndroidTVActivity (getCurrentChannelInfo, getCurrentProgram) each time it is shown. Its height
 * follows its content and is animated when another channel comes up.
 */
public class StremiumChannelBannerView extends FrameLayout {
    /** Channel and programme title only. */
    public static final int STATE_SHORT = 0;
    /** Also the programme's description and image (a pinned banner). */
    public static final int STATE_FULL = 1;
    static final long HEIGHT_ANIMATION_MS = 250;

    public ImageView logoView;
    public ImageView thumbnailView;
    public TextView numberView;
    /** The channel name. */
    public TextView titleView;
    public TextView programView;
    public TextView timeView;
    public TextView descriptionView;
    /**
     * The height last set on the layout, in pixels. It is 0 until the first fit, and the first fit
     * is never animated.
     */
    public int bannerHeight;
    public int state = STATE_SHORT;
    /** The running height animation, or null. */
    public ValueAnimator heightAnimator;
    /** The channel name the height was last fitted to. */
    public String lastChannelName;
    /** Set while the banner is hidden: its height is then fitted without animation. */
    public boolean skipUpdate = true;
    /** An update asked for while the height animation ran; it is done when the animation ends. */
    public boolean deferredUpdate;
    /** Loads the programme images; made at the first one. */
    Picasso picasso;

    public StremiumChannelBannerView(Context context) {
        super(context);
    }

    public StremiumChannelBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        logoView = findViewById(R.id.channel_logo);
        thumbnailView = findViewById(R.id.program_thumbnail);
        numberView = findViewById(R.id.channel_number);
        titleView = findViewById(R.id.channel_name);
        programView = findViewById(R.id.program_title);
        timeView = findViewById(R.id.program_time);
        descriptionView = findViewById(R.id.program_description);
    }

    /**
     * Only row visibility changes here. The views' text and the height stay as they are until the
     * next refresh.
     */
    public void setPinned(boolean pinned) {
        state = pinned ? STATE_FULL : STATE_SHORT;
        applyState(state);
    }

    public void setVisible(boolean visible) {
        setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Cleared before refresh runs, so a refresh on becoming visible may animate when the
        // channel name changed.
        skipUpdate = visibility != View.VISIBLE;
        // titleView is null until inflation finishes, so an early call skips refresh, which would
        // fail on the unset views.
        if (visibility == View.VISIBLE && titleView != null) {
            refresh();
        }
    }

    /** Fills the banner with the channel and programme now current in the activity. */
    public void refresh() {
        Channel channel = null;
        Program program = null;
        // Outside an AndroidTVActivity, channel and program stay null and every text becomes
        // empty.
        if (getContext() instanceof AndroidTVActivity) {
            AndroidTVActivity activity = (AndroidTVActivity) getContext();
            channel = activity.getCurrentChannelInfo();
            program = activity.getCurrentProgram();
        }
        numberView.setText(channel != null ? channel.displayNumber : "");
        titleView.setText(channel != null ? channel.name : "");
        // Hidden first so a previous channel's logo does not stay up while the new one loads.
        logoView.setVisibility(View.GONE);
        if (channel != null && channel.hasLogo()) {
            channel.loadLogo(getContext(), logoView.getLayoutParams().width, logoView.getLayoutParams().height, 0,
                    new ChannelBitmapTarget(this, new ChannelImage(channel.getLogoUrl())));
        }
        programView.setText(program != null ? program.title : "");
        // Times appear only for a start after the epoch, in the device's 12- or 24-hour style. For
        // example, a programme from 20:00 to 21:00 reads 20:00 - 21:00 on a 24-hour device.
        timeView.setText(program != null && program.startTimeMs > 0
                ? DateFormat.getTimeFormat(getContext()).format(new Date(program.startTimeMs)) + " - "
                + DateFormat.getTimeFormat(getContext()).format(new Date(program.endTimeMs)) : "");
        descriptionView.setText(program != null ? program.description : "");
        thumbnailView.setVisibility(View.GONE);
        applyState(state);
        String image = program != null ? program.thumbnailUri : null;
        // An image is loaded only in the full state. This path does not fit the height itself;
        // only the other path calls updateBanner here.
        if (image != null && state == STATE_FULL) {
            if (picasso == null) {
                picasso = new Picasso.Builder(getContext()).build();
            }
            picasso.load(image).into(thumbnailView, new ChannelImageCallback(this));
        } else {
            // Animates only when the channel name differs from the one last fitted and the banner
            // is not hidden. A new programme on the same channel is fitted at once.
            updateBanner(!titleView.getText().toString().equals(lastChannelName) && !skipUpdate);
        }
    }

    /** Ends the banner's image loader with the banner: its dispatcher thread would outlive the screen. */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (picasso != null) {
            picasso.shutdown();
            picasso = null;
        }
    }

    /** Shows the parts of the banner that the state and the content call for. */
    public void applyState(int state) {
        boolean full = state == STATE_FULL;
        // Programme title and time show in either state when they have text; the description also
        // needs the full state.
        programView.setVisibility(programView.length() > 0 ? View.VISIBLE : View.GONE);
        timeView.setVisibility(timeView.length() > 0 ? View.VISIBLE : View.GONE);
        descriptionView.setVisibility(full && descriptionView.length() > 0 ? View.VISIBLE : View.GONE);
        if (!full) {
            // The thumbnail is only ever hidden here, never shown. In the full state its
            // visibility stays as refresh or the image load left it.
            thumbnailView.setVisibility(View.GONE);
        }
    }

    /** Fits the banner's height to its content, animated or at once. */
    public void updateBanner(boolean animate) {
        lastChannelName = titleView.getText().toString();
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) getLayoutParams();
        View parent = (View) getParent();
        // Prefers the view's own width, then the parent's, and is 0 when neither is laid out.
        int width = getWidth() > 0 ? getWidth() : parent != null ? parent.getWidth() : 0;
        ValueAnimator running = heightAnimator;
        // Cleared before cancel because cancel runs the end listener, and the listener acts only
        // when heightAnimator still holds its own animator. A cancelled animation therefore never
        // starts a deferred update.
        heightAnimator = null;
        if (running != null) {
            running.cancel();
        }
        if (lp == null || width == 0) {
            // Not laid out yet: the height wraps the content until there is a width to fit it to.
            if (lp != null) {
                lp.height = LayoutParams.WRAP_CONTENT;
                setLayoutParams(lp);
            }
            return;
        }
        // An exact width with an unspecified height measures the content's natural height at that
        // width.
        measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int target = getMeasuredHeight();
        // Animates only when a height was set before and it changes. Example: going from 120 px to
        // 200 px animates from 120 to 200 over 250 ms, while a first fit or an equal height is set
        // directly.
        if (animate && bannerHeight > 0 && bannerHeight != target) {
            final ValueAnimator animator = ValueAnimator.ofInt(bannerHeight, target);
            animator.setDuration(HEIGHT_ANIMATION_MS);
            animator.addUpdateListener(new BannerHeightAnimator(this));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (heightAnimator == animator) {
                        heightAnimator = null;
                        if (deferredUpdate) {
                            deferredUpdate = false;
                            // The deferred update runs without animation, so it cannot start
                            // another animation in turn.
                            updateBanner(false);
                        }
                    }
                }
            });
            heightAnimator = animator;
            animator.start();
        } else {
            lp.height = target;
            setLayoutParams(lp);
            bannerHeight = target;
        }
    }
}
