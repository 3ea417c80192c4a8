/*
 * Feeds a RecyclerView from a JSON model held by an MIADataProvider and lets rows be swiped aside
 * and pinned. The provider supplies the row count, stable ids, view types that double as layout
 * resource ids, view creation and binding. This adapter wraps each row in an MIAViewHolder,
 * attaches shared click listeners, sets margins, and keeps or removes the under view depending on
 * editingEnabled. Swipes become one of two reused result actions, which report pin or unpin to the
 * MIARecyclerEventListener once their slide animation ends. A row's pinned state is read from its
 * JSON item on every bind, and this adapter never writes those fields itself.
 */
package com.zentetix.framework.components;

import android.app.Activity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultAction;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionDefault;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.action.SwipeResultActionMoveToSwipedDirection;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractSwipeableItemViewHolder;
import com.zentetix.framework.R;
import com.zentetix.framework.components.listeners.MIARecyclerEventListener;
import com.zentetix.framework.components.listeners.SelectionListener;
import com.zentetix.framework.components.transformers.OptimusPrime;

import org.json.JSONArray;
import org.json.JSONObject;

public class MIARecyclerViewAdapter extends RecyclerView.Adapter<MIARecyclerViewAdapter.MIAViewHolder>
    implements SwipeableItemAdapter<MIARecyclerViewAdapter.MIAViewHolder>
{

    /**
     * Used only to turn a clicked remove or cancel button back into an adapter position.
     */
    private RecyclerView recyclerView;
    private MIARecyclerEventListener miaRecyclerEventListener;
    private MIADispatcher messageDispatcher;
    /**
     * Total gap between neighbouring cells; each cell gets half on its left and half on its right,
     * so 10 gives 5 and 5, while 1 gives no margin at all because 1 / 2 is 0.
     */
    private int inter_item_spacing;
    /**
     * Applied only when the spacing yields no margin; it stretches cells to the parent and zeroes
     * their margins and vertical padding.
     */
    private boolean expandCellsToMatchParent;
    /**
     * For miabasictableviewcell rows, decides whether the underView stays in the cell and is
     * shown, or is removed.
     */
    private boolean editingEnabled;
    private SelectionListener miaSelectionListener;

    /**
     * Created once in the constructor and shared by every view holder, so no listener is allocated
     * per row.
     */
    private View.OnClickListener itemViewOnClickListener;
    private View.OnLongClickListener itemViewOnLongClickListener;
    private View.OnClickListener removeViewOnClickListener;
    private View.OnClickListener unpinViewOnClickListener;

    /**
     * Single instances reused for every swipe; onSwipeItem overwrites their holder and position
     * each time, so what they report belongs to the latest swipe.
     */
    private PinResultAction pinResultAction;
    private UnpinResultAction unpinResultAction;

    private MIADataProvider dataProvider;

    public MIARecyclerViewAdapter(Activity activity,
                                  RecyclerView recyclerView,
                                  JSONObject dataModel,
                                  JSONObject component,
                                  JSONObject default_style,
                                  JSONArray styles,
                                  JSONArray bindings,
                                  MIARecyclerEventListener recyclerEventListener,
                                  MIADispatcher messageDispatcher,
                                  SelectionListener miaSelectionListener,
                                  int inter_item_spacing,
                                  boolean expandCellsToMatchParent,
                                  boolean editingEnabled)
    {
        super();

        // Ids come from the data provider, and with stable ids RecyclerView matches items across
        // data changes by id, so the provider must give each item a distinct, unchanging id.
        setHasStableIds(true);

        this.recyclerView = recyclerView;
        miaRecyclerEventListener = recyclerEventListener;
        this.messageDispatcher =  messageDispatcher;
        this.miaSelectionListener = miaSelectionListener;
        this.inter_item_spacing = inter_item_spacing;
        this.expandCellsToMatchParent = expandCellsToMatchParent;
        this.editingEnabled = editingEnabled;

        itemViewOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(miaRecyclerEventListener != null)
                {
                    miaRecyclerEventListener.onItemViewClicked(v);
                }
            }
        };

        itemViewOnLongClickListener =  new View.OnLongClickListener()
        {
            @Override
            public boolean onLongClick(View v)
            {
                if(miaRecyclerEventListener != null)
                {
                    miaRecyclerEventListener.onItemViewLongClicked(v);
                }
                // Returning true consumes the long press even when no listener is set, so no click
                // follows it.
                return true;
            }
        };

        removeViewOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(miaRecyclerEventListener != null)
                {
                    // The button's grandparent is taken as the row's root view, so remove must sit
                    // exactly two levels below the row root for getChildAdapterPosition to
                    // identify the row.
                    miaRecyclerEventListener.onItemRemoved(MIARecyclerViewAdapter.this.recyclerView.getChildAdapterPosition((View) v.getParent().getParent()));
                }
            }
        };

        unpinViewOnClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if(miaRecyclerEventListener != null)
                {
                    // Same two-level lookup as remove, reporting an unpin instead of a removal.
                    miaRecyclerEventListener.onItemUnpinned(MIARecyclerViewAdapter.this.recyclerView.getChildAdapterPosition((View) v.getParent().getParent()));
                }
            }
        };

        // getItemCount and every binding callback read dataProvider, so it has to be built here,
        // before the adapter is used.
        buildDataProvider(activity, dataModel, component, default_style, styles, bindings);

        // No holder or position yet; onSwipeItem fills both before handing the action to the swipe
        // library.
        pinResultAction = new PinResultAction(this, null, RecyclerView.NO_POSITION);
        unpinResultAction =  new UnpinResultAction(this, null, RecyclerView.NO_POSITION);
    }

    public void buildDataProvider(Activity activity,
                                  JSONObject dataModel,
                                  JSONObject component,
                                  JSONObject default_style,
                                  JSONArray styles,
                                  JSONArray bindings)
    {
        // Replaces the whole provider, dropping anything set through the setters below; the
        // adapter is not notified here, so callers refresh it themselves.
        dataProvider =  new MIADataProvider(activity, dataModel, bindings, component, null, default_style, styles, false);
    }

    @Override
    public int getItemCount()
    {
        int count = 0;

        try
        {
            // The count is the length of the model's "data" array; a missing model or array throws
            // inside the try, and the list then shows 0 rows instead of failing.
            count = dataProvider.getModel().optJSONArray("data").length();
        }
        catch(Exception e){}

        return count;
    }

    @Override
    public long getItemId(int position)
    {
        return dataProvider.getItemId(position);
    }

    @Override
    public int getItemViewType(int position)
    {
        // This value is used directly as a layout resource id when inflating in
        // onCreateViewHolder, and is compared there with R.layout.miabasictableviewcell.
        return dataProvider.getItemViewType(position);
    }

    @Override
    public MIAViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType)
    {
        View view;

        try
        {
            // Inflating against the parent without attaching gives the view layout params
            // generated by the RecyclerView's layout manager, which the casts below expect to be
            // GridLayoutManager.LayoutParams.
            view = LayoutInflater.from(dataProvider.getContext()).inflate(viewType, viewGroup, false);
        }
        catch(Exception e)
        {
            // If the view type cannot be inflated, an empty placeholder row is used; it gets grid
            // params explicitly so the margin code below can still cast them.
            view = new View(getDataProvider().getContext());
            view.setLayoutParams(new GridLayoutManager.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        // When the provider returns a model view, that view gets the listeners and layout changes
        // and becomes the holder's view; when it returns null, the inflated view does.
        View modelView = dataProvider.createViewModel(view, messageDispatcher);

        if(modelView != null)
        {
            modelView.setOnClickListener(itemViewOnClickListener);
            modelView.setOnLongClickListener(itemViewOnLongClickListener);

            // Spacing wins over expansion: with spacing 10 each side gets 5 and the expand branch
            // is skipped, and expansion applies only when half the spacing rounds down to 0.
            if(inter_item_spacing / 2 > 0)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) modelView.getLayoutParams();
                params.leftMargin = inter_item_spacing / 2;
                params.rightMargin = inter_item_spacing / 2;
                modelView.setLayoutParams(params);
            }
            else if(expandCellsToMatchParent)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) modelView.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
                modelView.setLayoutParams(params);
                // Horizontal padding is taken from the inflated view and vertical padding is
                // cleared, so the stretched cell has no gap above or below.
                modelView.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            }
        }
        else if(view != null)
        {
            view.setOnClickListener(itemViewOnClickListener);
            view.setOnLongClickListener(itemViewOnLongClickListener);

            if(inter_item_spacing / 2 > 0)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                params.leftMargin = inter_item_spacing / 2;
                params.rightMargin = inter_item_spacing / 2;
                view.setLayoutParams(params);
            }
            else if(expandCellsToMatchParent)
            {
                GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
                params.leftMargin = 0;
                params.topMargin = 0;
                params.rightMargin = 0;
                params.bottomMargin = 0;
                view.setLayoutParams(params);
                view.setPadding(view.getPaddingLeft(), 0, view.getPaddingRight(), 0);
            }
        }

        // Without editing, the underView is taken out of the cell; with editing it is forced
        // visible. Exceptions from a null model view, a missing underView or a root that is not a
        // ViewGroup are swallowed, so each line acts only on the view it can reach.
        if(viewType == R.layout.miabasictableviewcell && !editingEnabled)
        {
            try{((ViewGroup)modelView).removeView(modelView.findViewById(R.id.underView)); }catch (Exception e){}

            try{((ViewGroup)view).removeView(view.findViewById(R.id.underView)); }catch (Exception e){}
        }
        else if(viewType == R.layout.miabasictableviewcell && editingEnabled)
        {
            try{modelView.findViewById(R.id.underView).setVisibility(View.VISIBLE); }catch (Exception e){}

            try{view.findViewById(R.id.underView).setVisibility(View.VISIBLE); }catch (Exception e){}
        }

        // The holder wraps the same view that received the listeners and layout changes above.
        return modelView != null ? new MIAViewHolder(modelView) : new MIAViewHolder(view);
    }

    @Override
    public void onBindViewHolder(MIAViewHolder miaViewHolder, int position)
    {
        // Pin state is applied on every bind, so a recycled holder never keeps the slide offset or
        // button listeners of the row it showed before.
        JSONObject item = dataProvider.getDataByPosition(position);

        if(isItemPinned(item))
        {
            if(miaViewHolder.remove != null)
            {
                // setOnClickListener runs after setClickable(false), and Android's View then marks
                // the button clickable again, so a pinned row's remove button does respond to
                // taps.
                miaViewHolder.remove.setFocusable(true);
                miaViewHolder.remove.setClickable(false);
                miaViewHolder.remove.setOnClickListener(removeViewOnClickListener);
            }

            if(miaViewHolder.cancel != null)
            {
                miaViewHolder.cancel.setFocusable(true);
                miaViewHolder.cancel.setClickable(false);
                miaViewHolder.cancel.setOnClickListener(unpinViewOnClickListener);
            }

            // The slide amount is a fraction of the container's width: -1.01 keeps a left-pinned
            // row just past a full width to the left, and 1.01 does the same to the right, leaving
            // the buttons beneath exposed.
            miaViewHolder.setSwipeItemHorizontalSlideAmount(isItemPinnedToLeft(item) ? -1.01f : 1.01f);
        }
        else
        {
            if(miaViewHolder.remove != null)
            {
                // The listener is cleared before clickability is turned off, so the buttons of
                // unpinned rows stay inert.
                miaViewHolder.remove.setOnClickListener(null);
                miaViewHolder.remove.setClickable(false);
                miaViewHolder.remove.setFocusable(false);
            }

            if(miaViewHolder.cancel != null)
            {
                miaViewHolder.cancel.setOnClickListener(null);
                miaViewHolder.cancel.setClickable(false);
                miaViewHolder.cancel.setFocusable(false);
            }

            // An amount of 0 puts the swipeable container back in its resting place.
            miaViewHolder.setSwipeItemHorizontalSlideAmount(0);
        }

        // Binding runs in this order: the provider binds the data, then the view model, then
        // OptimusPrime applies the item's template to the bound views, and last the selection
        // state is set.
        dataProvider.bindViewHolder(miaViewHolder.view, position);
        dataProvider.bindViewModel(position, miaViewHolder.view, messageDispatcher);
        OptimusPrime.getInstance().transform(dataProvider.getItemViewTemplate(position), miaViewHolder.view);

        // The selection listener is called without a null check, so the constructor must receive a
        // non-null one.
        miaSelectionListener.setItemChecked(miaViewHolder.view, dataProvider.getDataByPosition(position));
    }

    /**
     * Left empty, so no background is set for either swipe direction.
     */
    @Override
    public void onSetSwipeBackground(MIAViewHolder holder, int position, int type) {}

    @Override
    public void onSwipeItemStarted(MIAViewHolder holder, int position) {}

    @Override
    public int onGetSwipeReactionType(MIAViewHolder holder, int position, int x, int y)
    {
        JSONObject item = dataProvider.getDataByPosition(position);

        // pinned items can't be swiped, the others can be swiped both ways
        return isItemPinned(item) ? SwipeableItemConstants.REACTION_CAN_NOT_SWIPE_ANY : SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_H;
    }

    @Override
    public SwipeResultAction onSwipeItem(MIAViewHolder holder, int position, int result)
    {
        // Both completed swipe directions pin, and only toLeft differs, which PinResultAction
        // later reports; any other result code, such as a cancel, goes to the unpin action.
        switch(result)
        {
            // swipe left -- pin
            case SwipeableItemConstants.RESULT_SWIPED_LEFT:
            {
                holder.toLeft = true;
                pinResultAction.setViewHolder(holder);
                pinResultAction.setPosition(position);
                return pinResultAction;
            }
            // swipe right -- pin
            case SwipeableItemConstants.RESULT_SWIPED_RIGHT:
            {
                holder.toLeft = false;
                pinResultAction.setViewHolder(holder);
                pinResultAction.setPosition(position);
                return pinResultAction;
            }
            // pin has been canceled
            default:
            {
                unpinResultAction.setViewHolder(holder);
                unpinResultAction.setPosition(position);
                return unpinResultAction;
            }
        }
    }

    /**
     * These setters swap parts of the provider's input without notifying the adapter, so callers
     * refresh the list themselves.
     */
    public void setActivity(Activity activity)
    {
        dataProvider.setContext(activity);
    }

    public void setComponent(JSONObject component)
    {
        dataProvider.setComponent(component);
    }

    public void setStyles(JSONArray styles)
    {
        dataProvider.setStyles(styles);
    }

    public void setBindings(JSONArray bindings)
    {
        dataProvider.setBindings(bindings);
    }

    public void setDataModel(JSONObject dataModel)
    {
        dataProvider.setModel(dataModel);
    }

    public MIADataProvider getDataProvider()
    {
        return dataProvider;
    }

    public MIARecyclerEventListener getMiaRecyclerEventListener()
    {
        return miaRecyclerEventListener;
    }

    /**
     * A row counts as pinned only when its "pinned" field equals "yes", ignoring case; optString
     * gives an empty string for a missing field, so an absent field means not pinned.
     */
    public static boolean isItemPinned(JSONObject item)
    {
        return item != null &&
               item.optString("pinned") != null &&
               item.optString("pinned").equalsIgnoreCase("yes");
    }

    /**
     * Any "pinnedTo" other than "left", ignoring case, including a missing one, places a pinned
     * row on the right.
     */
    public static boolean isItemPinnedToLeft(JSONObject item)
    {
        return item != null &&
                item.optString("pinnedTo") != null &&
                item.optString("pinnedTo").equalsIgnoreCase("left");
    }

    /**
     * Holds the row view and its remove and cancel buttons; either button is null when the layout
     * lacks it, which onBindViewHolder checks before touching it.
     */
    public class MIAViewHolder extends AbstractSwipeableItemViewHolder
    {
        public View view;
        public View remove;
        public View cancel;
        /**
         * Direction of the latest completed swipe, set in onSwipeItem and read by PinResultAction
         * once the animation ends.
         */
        public boolean toLeft;

        public MIAViewHolder(View view)
        {
            super(view);

            this.view = view;
            remove = view.findViewById(R.id.remove);
            cancel = view.findViewById(R.id.cancel);

            toLeft = false;

            // Negative amounts are leftward, so -1 lets the container travel up to a full width to
            // the left.
            setMaxLeftSwipeAmount(-1);
        }

        @Override
        public View getSwipeableContainerView()
        {
            // Only this boxView child moves during a swipe; the rest of the row, including the
            // buttons, stays in place underneath.
            return view.findViewById(R.id.boxView);
        }
    }

    /**
     * Leaves the swiped container at the side it moved to and, once the slide ends, reports
     * onItemPinned with the stored position and the holder's direction.
     */
    private static class PinResultAction extends SwipeResultActionMoveToSwipedDirection
    {
        private MIARecyclerViewAdapter adapter;
        private MIARecyclerViewAdapter.MIAViewHolder viewHolder;
        private int position;

        PinResultAction(MIARecyclerViewAdapter adapter,
                                       MIARecyclerViewAdapter.MIAViewHolder viewHolder,
                                       int position)
        {
            this.adapter = adapter;
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            // The listener is called only after the base class has done its own end-of-animation
            // work.
            super.onSlideAnimationEnd();
            if(adapter.getMiaRecyclerEventListener() != null)
            {
                adapter.getMiaRecyclerEventListener().onItemPinned(position, viewHolder.toLeft);
            }
        }

        public void setAdapter(MIARecyclerViewAdapter adapter)
        {
            this.adapter = adapter;
        }

        public void setViewHolder(MIARecyclerViewAdapter.MIAViewHolder viewHolder)
        {
            this.viewHolder = viewHolder;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }
    }

    /**
     * Returns the container to its resting place and reports onItemUnpinned for the stored
     * position once the slide ends.
     */
    private static class UnpinResultAction extends SwipeResultActionDefault
    {
        private MIARecyclerViewAdapter adapter;
        private MIARecyclerViewAdapter.MIAViewHolder viewHolder;
        private int position;

        UnpinResultAction(MIARecyclerViewAdapter adapter, MIARecyclerViewAdapter.MIAViewHolder viewHolder, int position)
        {
            this.adapter = adapter;
            this.viewHolder = viewHolder;
            this.position = position;
        }

        @Override
        protected void onSlideAnimationEnd()
        {
            super.onSlideAnimationEnd();
            if(adapter.getMiaRecyclerEventListener() != null)
            {
                adapter.getMiaRecyclerEventListener().onItemUnpinned(position);
            }
        }

        public void setAdapter(MIARecyclerViewAdapter adapter)
        {
            this.adapter = adapter;
        }

        public void setViewHolder(MIARecyclerViewAdapter.MIAViewHolder viewHolder)
        {
            this.viewHolder = viewHolder;
        }

        public void setPosition(int position)
        {
            this.position = position;
        }
    }
}
