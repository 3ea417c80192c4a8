// Stand-in for the recyclerview-flexibledivider library (not served by Maven Central): draws a
// solid divider of the given colour after every row but the last, as thick as the size provider says.
package com.yqritc.recyclerviewflexibledivider;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Only a colour and a size provider shape the divider, unlike the library, whose builders also
 * take drawables, paints, margins and visibility providers.
 */
public abstract class FlexibleDividerDecoration extends RecyclerView.ItemDecoration {

    public interface SizeProvider {
        int dividerSize(int position, RecyclerView parent);
    }

    private final Paint paint = new Paint();
    private final SizeProvider sizeProvider;

    protected FlexibleDividerDecoration(Builder<?> builder) {
        paint.setColor(builder.color);
        paint.setStyle(Paint.Style.FILL);
        sizeProvider = builder.sizeProvider;
    }

    /** True when the divider runs across the list, below each row (a vertical list). */
    protected abstract boolean isBelowRow();

    private int sizeAfter(View child, RecyclerView parent) {
        int position = parent.getChildAdapterPosition(child);
        RecyclerView.Adapter adapter = parent.getAdapter();
        // Without a size provider no divider is drawn, where the library falls back to a default
        // thickness.
        if (position == RecyclerView.NO_POSITION || adapter == null || position >= adapter.getItemCount() - 1 || sizeProvider == null) {
            return 0;
        }
        return Math.max(0, sizeProvider.dividerSize(position, parent));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int size = sizeAfter(view, parent);
        if (isBelowRow()) {
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int size = sizeAfter(child, parent);
            if (size == 0) {
                continue;
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            int tx = (int) child.getTranslationX();
            int ty = (int) child.getTranslationY();
            if (isBelowRow()) {
                int top = child.getBottom() + params.bottomMargin + ty;
                c.drawRect(child.getLeft() + tx, top, child.getRight() + tx, top + size, paint);
            } else {
                int left = child.getRight() + params.rightMargin + tx;
                c.drawRect(left, child.getTop() + ty, left + size, child.getBottom() + ty, paint);
            }
        }
    }

    public static class Builder<T extends Builder<T>> {
        private int color;
        private SizeProvider sizeProvider;

        /**
         * Ignores the context, which the library uses to load its default divider and resources.
         */
        public Builder(Context context) {
        }

        @SuppressWarnings("unchecked")
        public T color(int color) {
            this.color = color;
            return (T) this;
        }

        @SuppressWarnings("unchecked")
        public T sizeProvider(SizeProvider sizeProvider) {
            this.sizeProvider = sizeProvider;
            return (T) this;
        }
    }
}
