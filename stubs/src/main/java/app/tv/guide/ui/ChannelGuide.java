/*
 * Stand-in for the programme-guide library's app.tv.guide.ui.ChannelGuide, the programme guide
 * shown over the player. A plain guide instead of the library's grid: a side column with the
 * search orb and the side panel adapter the app hands in, and a list of channel rows (number, name,
 * programme now on) from the GuideConfig's ChannelRepository and ProgramManager. Picking a row is
 * reported to the ChannelEventListener and handed to the ChannelTuner. The view lays itself over
 * the activity's content when shown; it hides itself after a while without user interaction when
 * autoHide is set.
 */
package app.tv.guide.ui;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.leanback.widget.SearchOrbView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import tv.data.Channel;
import tv.data.ChannelRepository;
import tv.data.Program;
import tv.data.ProgramManager;
import tv.guide.ChannelEventListener;
import tv.guide.ChannelTuner;

public class ChannelGuide extends FrameLayout {
    static final long AUTO_HIDE_MS = 60000;

    public final SearchOrbView orbView;
    /** True between show() and hide(). */
    public boolean visible;

    final Activity activity;
    final ChannelTuner tuner;
    final ChannelRepository channels;
    final ProgramManager programs;
    final ChannelEventListener listener;
    final Runnable preShowRunnable;
    final Runnable postHideRunnable;
    final boolean autoHide;
    final RecyclerView sidePanel;
    final RecyclerView channelList;
    final RowAdapter rows = new RowAdapter();
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable autoHideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };
    long shownAt;
    /** The row to focus once it is laid out, or -1. */
    int focusTarget = -1;

    public ChannelGuide(Activity activity, ChannelTuner tuner, GuideConfig config,
            ChannelEventListener listener, Runnable preShowRunnable, Runnable postHideRunnable,
            RecyclerView.Adapter sidePanelAdapter, boolean autoHide) {
        super(activity);
        this.activity = activity;
        this.tuner = tuner;
        this.channels = config.channelRepository;
        this.programs = config.programManager;
        this.listener = listener;
        this.preShowRunnable = preShowRunnable;
        this.postHideRunnable = postHideRunnable;
        this.autoHide = autoHide;

        setBackgroundColor(0xE0101010);
        setVisibility(GONE);
        setClickable(true);
        // The rows and the side panel take the focus, not the guide itself.
        setFocusable(false);

        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.HORIZONTAL);
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        LinearLayout side = new LinearLayout(activity);
        side.setOrientation(LinearLayout.VERTICAL);
        side.setPadding(dp(16), dp(16), dp(16), dp(16));
        content.addView(side, new LinearLayout.LayoutParams(dp(220), LayoutParams.MATCH_PARENT));

        orbView = new SearchOrbView(activity);
        side.addView(orbView, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        sidePanel = new RecyclerView(activity);
        sidePanel.setLayoutManager(new LinearLayoutManager(activity));
        sidePanel.setAdapter(sidePanelAdapter);
        side.addView(sidePanel, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        channelList = new RecyclerView(activity);
        channelList.setLayoutManager(new LinearLayoutManager(activity));
        channelList.setAdapter(rows);
        channelList.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                if (focusTarget >= 0 && channelList.getChildAdapterPosition(view) == focusTarget) {
                    focusTarget = -1;
                    view.requestFocus();
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        content.addView(channelList, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));

        channels.addListener(new ChannelRepository.Listener() {
            @Override
            public void onChannelsChanged() {
                reloadRows();
            }
        });
        programs.addListener(new ProgramManager.Listener() {
            @Override
            public void onProgramsUpdated() {
                reloadRows();
            }
        });
    }

    /** Lays the guide over the activity's content, lists the channels and runs onShown. */
    public void show(Runnable onShown) {
        if (!visible) {
            if (preShowRunnable != null) {
                preShowRunnable.run();
            }
            if (getParent() == null) {
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(this,
                        new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
            bringToFront();
            reloadRows();
            setVisibility(VISIBLE);
            visible = true;
            shownAt = SystemClock.elapsedRealtime();
            focusCurrentChannel();
            resetAutoHide();
            listener.onGuideShown();
        }
        if (onShown != null) {
            onShown.run();
        }
    }

    /** Takes the guide off the screen and runs the post-hide runnable; does nothing when hidden. */
    public void hide() {
        if (!visible) {
            return;
        }
        handler.removeCallbacks(autoHideRunnable);
        setVisibility(GONE);
        visible = false;
        listener.onGuideHidden(SystemClock.elapsedRealtime() - shownAt);
        if (postHideRunnable != null) {
            postHideRunnable.run();
        }
    }

    /** Starts the auto-hide delay again (the user did something). */
    public void resetAutoHide() {
        handler.removeCallbacks(autoHideRunnable);
        if (autoHide && visible) {
            handler.postDelayed(autoHideRunnable, AUTO_HIDE_MS);
        }
    }

    /** Lists the channels again; a focused row keeps the focus on its channel. */
    void reloadRows() {
        View focused = channelList.getFocusedChild();
        Channel kept = focused != null ? ((RowHolder) channelList.getChildViewHolder(focused)).channel : null;
        rows.channels = new ArrayList<>(channels.getVisibleChannels());
        rows.notifyDataSetChanged();
        if (kept != null) {
            focusChannel(kept);
        } else if (visible && !sidePanel.hasFocus()) {
            focusCurrentChannel();
        }
    }

    void focusCurrentChannel() {
        focusChannel(tuner == null ? null : tuner.currentChannelInfo);
    }

    /** Focuses the row of this channel, else the first row, once it is laid out. */
    void focusChannel(Channel channel) {
        int position = 0;
        for (int i = 0; channel != null && i < rows.channels.size(); i++) {
            if (rows.channels.get(i).id == channel.id) {
                position = i;
                break;
            }
        }
        focusTarget = position;
        channelList.scrollToPosition(position);
        RecyclerView.ViewHolder holder = channelList.findViewHolderForAdapterPosition(position);
        if (holder != null && !channelList.isLayoutRequested()) {
            focusTarget = -1;
            holder.itemView.requestFocus();
        }
    }

    void pick(Channel channel) {
        listener.onChannelViewStart(channel, true);
        if (tuner != null) {
            tuner.moveToChannel(channel);
        }
    }

    int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }

    TextView cell(int widthDp, float weight) {
        TextView text = new TextView(activity);
        text.setTextColor(Color.WHITE);
        text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        text.setSingleLine(true);
        text.setPadding(dp(8), 0, dp(8), 0);
        text.setLayoutParams(new LinearLayout.LayoutParams(widthDp == 0 ? 0 : dp(widthDp),
                LayoutParams.WRAP_CONTENT, weight));
        return text;
    }

    class RowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnFocusChangeListener {
        final TextView number;
        final TextView name;
        final TextView program;
        Channel channel;
        Program now;

        RowHolder(LinearLayout row) {
            super(row);
            number = cell(80, 0f);
            name = cell(220, 0f);
            program = cell(0, 1f);
            row.addView(number);
            row.addView(name);
            row.addView(program);
            row.setOnClickListener(this);
            row.setOnFocusChangeListener(this);
        }

        @Override
        public void onClick(View view) {
            pick(channel);
        }

        @Override
        public void onFocusChange(View view, boolean hasFocus) {
            if (hasFocus) {
                listener.onProgramSelected(new tv.guide.Program(channel, now));
            }
        }
    }

    class RowAdapter extends RecyclerView.Adapter<RowHolder> {
        List<Channel> channels = new ArrayList<>();

        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LinearLayout row = new LinearLayout(parent.getContext());
            row.setOrientation(LinearLayout.HORIZONTAL);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setMinimumHeight(dp(56));
            row.setFocusable(true);
            row.setClickable(true);
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[] {android.R.attr.state_focused}, new ColorDrawable(0xFF3A3A3A));
            background.addState(new int[] {}, new ColorDrawable(Color.TRANSPARENT));
            row.setBackground(background);
            row.setLayoutParams(new RecyclerView.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            return new RowHolder(row);
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            Channel channel = channels.get(position);
            holder.channel = channel;
            holder.now = programs.getCurrentProgram(channel.id);
            holder.number.setText(channel.displayNumber);
            holder.name.setText(channel.name);
            holder.program.setText(holder.now == null ? "" : holder.now.title);
        }

        @Override
        public int getItemCount() {
            return channels.size();
        }
    }
}
