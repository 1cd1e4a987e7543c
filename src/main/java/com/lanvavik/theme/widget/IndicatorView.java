/*
 * Shows a row of dots with one visible at a time to mark the selected page. setCount rebuilds the
 * row with hidden dots and shows the first; setIndicatorSelected then shrinks the old dot away and
 * grows the new one.
 */
package com.lanvavik.theme.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvavik.theme.listener.SimpleAnimationListener;
import com.lanvavik.theme.cartoon.party.R;

public class IndicatorView extends LinearLayout {

    /**
     * previousIndex starts at -1 and is only read after a selection change has set it.
     */
    private int count, selectedIndex, previousIndex = -1;

    public IndicatorView(Context context) {
        super(context);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCount(int count) {
        this.count = count;
        removeAllViews();
        for (int i = 0; i < this.count; ++i) {
            addView(createDot());
        }
        // With a count of zero or less, nothing is added and selectedIndex keeps its previous
        // value.
        if (getChildCount() > 0) {
            getChildAt(0).findViewById(R.id.TextView_dot).setVisibility(View.VISIBLE);
            selectedIndex = 0;
        }
    }

    /**
     * The index must be a valid child position, since getChildAt returns null otherwise and the
     * dot lookup throws; selecting the current index again does nothing.
     */
    public void setIndicatorSelected(int index) {
        if (selectedIndex != index) {
            previousIndex = selectedIndex;
            selectedIndex = index;
            animateSelection();
        }
    }

    private void animateSelection() {
        final View prev = getChildAt(previousIndex).findViewById(R.id.TextView_dot);
        ScaleAnimation scale = new ScaleAnimation(1.0f, 0f, 1.0f, 0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(100);
        scale.setAnimationListener(new SimpleAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                prev.setVisibility(View.INVISIBLE);
            }
        });
        prev.startAnimation(scale);

        View dot = getChildAt(selectedIndex).findViewById(R.id.TextView_dot);
        // Made visible before its 200ms grow animation starts from scale 0.
        dot.setVisibility(View.VISIBLE);
        scale = new ScaleAnimation(0f, 1.0f, 0f, 1.0f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setDuration(200);
        dot.startAnimation(scale);
    }

    private View createDot() {
        // Inflated without a parent, so the layout's own layout_ attributes are dropped and
        // addView gives the dot LinearLayout's default wrap-content parameters.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.indictor_dot_view, null);
        TextView textView = (TextView) view.findViewById(R.id.TextView_dot);
        textView.setVisibility(View.INVISIBLE);
        return view;
    }
}
