/*
 * Screen base for a single list: onCreate sets the layout, then the title, title colour and back
 * button from overridable hooks, then builds an adapter that reads listDatas directly and inflates
 * onItemResId() for each row. Subclasses supply rows through setNewList and convertItem and must
 * call the notify methods after changing the list, since the adapter holds no copy. onCreate has
 * to run before any notify call, because only it creates the adapter.
 */
package me.seven.support_framework.base.activity;

import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import me.seven.support_framework.R;
import me.seven.support_framework.base.adapter.BaseViewHolder;

/**
 * A screen with a bar (back, title, menu action) over a list whose rows of onItemResId() are
 * bound by convertItem.
 */
public abstract class BaseListActivity<T> extends BaseActivity {

    /**
     * The list the adapter reads; getListDatas hands out this same instance, so outside changes
     * show only after a notify call.
     */
    private final ArrayList<T> listDatas = new ArrayList<>();
    private RecyclerView.Adapter<BaseViewHolder> adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Comes first because every lookup below needs the layout; a layout from getLayoutResID
        // must still hold id_recycler_view, plus id_title and id_btn_back when a title or back
        // button is used.
        setContentView(getLayoutResID());
        if (getTitleResID() > 0) {
            // Activity.setTitle(int) passes the text on to the CharSequence overload below, which
            // writes it into the bar's id_title view.
            setTitle(getTitleResID());
        }
        // Only a positive resource id applies a colour, so 0 keeps the layout's colour.
        if (setTitleTextColor() > 0) {
            getTextView(R.id.id_title).setTextColor(getResources().getColor(setTitleTextColor()));
        }
        // The back button is made visible here and only when this hook returns true, which is the
        // default.
        if (displayHomeAsUpEnabled()) {
            getView(R.id.id_btn_back).setVisibility(View.VISIBLE);
            getView(R.id.id_btn_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onBackPressed();
                }
            });
        }
        adapter = new RecyclerView.Adapter<BaseViewHolder>() {
            @Override
            public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Inflated with attachToRoot false, since RecyclerView adds the row view itself.
                return new BaseViewHolder(LayoutInflater.from(parent.getContext()).inflate(onItemResId(), parent, false));
            }

            @Override
            public void onBindViewHolder(BaseViewHolder holder, int position) {
                // The position indexes listDatas directly, so the list and the adapter's count
                // must change together.
                convertItem(holder, listDatas.get(position), position);
            }

            @Override
            public int getItemCount() {
                return listDatas.size();
            }
        };
        RecyclerView recyclerView = findViewById(R.id.id_recycler_view);
        // getLayoutManager is asked once, here; overriding it later has no effect on a created
        // screen.
        recyclerView.setLayoutManager(getLayoutManager());
        recyclerView.setAdapter(adapter);
    }

    /**
     * The layout holds the bar of base_toolbar and the list id_recycler_view.
     */
    @LayoutRes
    protected int getLayoutResID() {
        return R.layout.base_activity_list;
    }

    /**
     * 0 for no title.
     */
    protected int getTitleResID() {
        return 0;
    }

    /**
     * A colour resource for the title, 0 for the layout's.
     */
    protected int setTitleTextColor() {
        return 0;
    }

    protected boolean displayHomeAsUpEnabled() {
        return true;
    }

    protected RecyclerView.LayoutManager getLayoutManager() {
        return new LinearLayoutManager(this);
    }

    @LayoutRes
    protected abstract int onItemResId();

    protected abstract void convertItem(BaseViewHolder holder, T data, int position);

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // Keeps the bar's text in step with the Activity title; it needs setContentView to have
        // run, or the lookup returns null.
        getTextView(R.id.id_title).setText(title);
    }

    /**
     * Shows the given rows; null shows none.
     */
    protected void setNewList(List<T> data) {
        // Copies the given elements, so later changes to the caller's list are not shown.
        listDatas.clear();
        if (null != data) {
            listDatas.addAll(data);
        }
        notifyDataSetChanged();
    }

    public ArrayList<T> getListDatas() {
        return listDatas;
    }

    /**
     * Redraws the row of this item, if it is shown.
     */
    protected void notifyItemChanged(T data) {
        // indexOf uses equals and finds only the first match, so with duplicates only the first
        // row is redrawn; an absent item does nothing.
        int position = listDatas.indexOf(data);
        if (position >= 0) {
            adapter.notifyItemChanged(position);
        }
    }

    protected void notifyDataSetChanged() {
        adapter.notifyDataSetChanged();
    }

    /**
     * Shows the bar's action button with this text, colours (when > 0) and click listener.
     */
    protected void initMenuAction(int textRes, int colorStateListRes, View.OnClickListener listener) {
        Button action = getButton(R.id.id_btn_action);
        action.setVisibility(View.VISIBLE);
        action.setText(textRes);
        // Same rule as the title colour: 0 keeps the button's own colours.
        if (colorStateListRes > 0) {
            action.setTextColor(getResources().getColorStateList(colorStateListRes));
        }
        action.setOnClickListener(listener);
    }
}
