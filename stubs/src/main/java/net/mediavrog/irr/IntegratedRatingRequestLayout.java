/*
 * Stand-in for integrated-rating-request's net.mediavrog.irr.IntegratedRatingRequestLayout: an
 * in-layout rating prompt. When attached it asks its DefaultRuleEngine whether to show; if so it
 * asks whether the user likes the app (NUDGE), then offers to rate (RATE) or to send feedback
 * (FEEDBACK). The answer goes to the decision listener (accept or dismiss, with the step), and a
 * chosen rating or feedback to the action listener; then the prompt hides. Views built in code.
 */
package net.mediavrog.irr;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class IntegratedRatingRequestLayout extends LinearLayout {
    public enum State {
        NUDGE, RATE, FEEDBACK
    }

    final DefaultRuleEngine ruleEngine = new DefaultRuleEngine(DefaultRuleEngine.DEFAULT_MIN_APP_STARTS);
    final TextView question;
    final Button yes;
    final Button no;
    State state = State.NUDGE;
    OnUserDecisionListener decisionListener = new DefaultRuleEngine.DefaultOnUserDecisionListener();
    volatile OnUserActionListener actionListener = new DefaultOnUserActionListener(null, null);

    public IntegratedRatingRequestLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        setVisibility(GONE);
        question = new TextView(context);
        yes = new Button(context);
        no = new Button(context);
        LinearLayout buttons = new LinearLayout(context);
        buttons.addView(no);
        buttons.addView(yes);
        addView(question);
        addView(buttons);
        yes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onYes();
            }
        });
        no.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onNo();
            }
        });
    }

    public void setOnUserDecisionListener(OnUserDecisionListener listener) {
        decisionListener = listener;
    }

    public void setOnUserActionListener(OnUserActionListener listener) {
        actionListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (ruleEngine.shouldShow(getContext())) {
            setState(State.NUDGE);
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

    void setState(State newState) {
        state = newState;
        switch (newState) {
            case NUDGE:
                question.setText("Enjoying the app?");
                yes.setText("Yes");
                no.setText("Not really");
                break;
            case RATE:
                question.setText("Would you rate it?");
                yes.setText("Rate");
                no.setText("No, thanks");
                break;
            case FEEDBACK:
                question.setText("Would you tell us what to improve?");
                yes.setText("Send feedback");
                no.setText("No, thanks");
                break;
        }
    }

    void onYes() {
        Context context = getContext();
        switch (state) {
            case NUDGE:
                setState(State.RATE);
                return;
            case RATE:
                decisionListener.onAccept(context, state);
                actionListener.onRate(context);
                break;
            case FEEDBACK:
                decisionListener.onAccept(context, state);
                actionListener.onFeedback(context);
                break;
        }
        setVisibility(GONE);
    }

    void onNo() {
        if (state == State.NUDGE) {
            setState(State.FEEDBACK);
            return;
        }
        decisionListener.onDismiss(getContext(), state);
        setVisibility(GONE);
    }
}
