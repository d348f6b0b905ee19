/*
 * List adapter over a raw ArrayList whose rows are drawn by a pluggable ItemRenderer. getView
 * inflates the renderer's layout when no recycled view is given, then passes the item to bindView,
 * and findItem scans the items with the renderer's matches test. Callers fill items and set
 * itemRenderer directly through the public fields. The two constructors differ only in
 * adapterMode, and every method behaves the same in either mode.
 */
package com.example.trade;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 通用列表适配器
 * 
 * 通过 ItemRenderer 接口提供列表项布局与数据绑定，
 * 没有可重用的视图时按 renderer 的 getLayoutId() 加载。
 */
public final class GenericListAdapter extends BaseAdapter
{
    public final int adapterMode;

    public final ArrayList items = new ArrayList();
    public ItemRenderer itemRenderer = null;

    public final LayoutInflater inflater;
    /**
     * Holds the item passed to the most recent getView call, whichever position that was.
     */
    public Object lastItem = null;

    public GenericListAdapter(QH_Comm_ListView2 listView) {
        adapterMode = 0;
        this.inflater = LayoutInflater.from(listView.getContext());
    }

    public GenericListAdapter(QH_Comm_ListView listView) {
        adapterMode = 1;
        this.inflater = LayoutInflater.from(listView.getContext());
    }
    
    public int getCount() {
        switch (this.adapterMode) {
            case 0:
                return this.items.size();
            default:
                return this.items.size();
        }
    }
    
    public Object getItem(int index) {
        switch (this.adapterMode) {
            case 0:
                return this.items.get(index);
            default:
                return this.items.get(index);
        }
    }

    /** 根据 key 查找匹配项 */
    public final Object findItem(Object key) {
        // Returns the first item in list order that the renderer matches with key. With no
        // renderer nothing matches and the result is null.
        for (int i = 0; i < this.items.size(); ++i) {
            Object item = this.items.get(i);
            ItemRenderer renderer = this.itemRenderer;
            if (renderer != null) {
                boolean matches = renderer.matches(item, key);
                if (matches) {
                    return item;
                }
            }
        }
        return null;
    }
    
    public long getItemId(int index) {
        return 0;
    }

    public View getView(int position, View oldView, ViewGroup parent) {
        View view = oldView;
        switch (this.adapterMode) {
            case 0: {
                // With a null itemRenderer and no recycled view, nothing is inflated and null is
                // returned. A recycled view is reused as is and only rebound. Null items are never
                // bound, so a recycled row keeps its previous contents.
                if (view == null && this.itemRenderer != null) {
                    view = this.inflater.inflate(this.itemRenderer.getLayoutId(), null);
                }
                Object item = this.items.get(position);
                this.lastItem = item;
                if (item != null && this.itemRenderer != null) {
                    this.itemRenderer.bindView(view, item);
                }
                return view;
            }
            default: {
                if (view == null && this.itemRenderer != null) {
                    view = this.inflater.inflate(this.itemRenderer.getLayoutId(), null);
                }
                Object item = this.items.get(position);
                this.lastItem = item;
                if (item != null && this.itemRenderer != null) {
                    this.itemRenderer.bindView(view, item);
                }
                return view;
            }
        }
    }
}
