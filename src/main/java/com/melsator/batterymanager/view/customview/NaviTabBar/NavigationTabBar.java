/*
 * Builds one vertical icon-and-title tab per Model and keeps the highlighted tab in step with an
 * optional ViewPager. With a pager, a tap only changes the page, and the pager's page listener
 * then calls select. Without a pager, the tap selects the tab directly. setModels and setViewPager
 * may be called in either order, since each ends by selecting the pager's current item, and select
 * does nothing when there are no children.
 */
package com.melsator.batterymanager.view.customview.NaviTabBar;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * A row of tabs, one per model, each showing the model's icon and title. A tap shows that page of
 * the pager; the selected tab is drawn fully opaque, the others faded, and the selection follows
 * the pager.
 */
public class NavigationTabBar extends LinearLayout {

    public List<Model> models = new ArrayList<>();
    public ViewPager viewPager;

    public NavigationTabBar(Context context) {
        this(context, null);
    }

    public NavigationTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setModels(List<Model> models) {
        this.models = models;
        // Old tabs are dropped so that calling setModels again rebuilds the row instead of
        // appending to it; child index i always equals model index i, which select relies on.
        removeAllViews();
        for (int i = 0; i < models.size(); i++) {
            Model model = models.get(i);
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            tab.setBackgroundColor(model.color);
            ImageView icon = new ImageView(getContext());
            icon.setImageDrawable(model.icon);
            tab.addView(icon);
            TextView title = new TextView(getContext());
            title.setText(model.title);
            title.setGravity(Gravity.CENTER);
            tab.addView(title);
            // Copied into a final local so each click lambda keeps its own position.
            final int index = i;
            tab.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(index);
                } else {
                    select(index);
                }
            });
            // Zero width with weight 1 gives every tab an equal share of the row's width.
            addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        select(viewPager != null ? viewPager.getCurrentItem() : 0);
    }

    public void setViewPager(ViewPager viewPager) {
        this.viewPager = viewPager;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                select(position);
            }
        });
        select(viewPager.getCurrentItem());
    }

    public void select(int index) {
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            tab.setSelected(i == index);
            // An index outside 0 to childCount-1 leaves every tab faded and unselected.
            tab.setAlpha(i == index ? 1f : 0.5f);
        }
    }

    public static class Model {
        public Drawable icon;
        public int color;
        public String title;
        public String subTitle;

        public Model(Builder builder) {
            icon = builder.icon;
            color = builder.color;
            title = builder.title;
            subTitle = builder.subTitle;
        }

        public static class Builder {
            public Drawable icon;
            public int color;
            /**
             * Title and subtitle start empty, so a Model built without setting them shows a blank
             * title.
             */
            public String title = "";
            public String subTitle = "";

            public Builder(Drawable icon, int color) {
                this.icon = icon;
                this.color = color;
            }
        }
    }
}
