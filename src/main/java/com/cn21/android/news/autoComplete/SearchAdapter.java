/*
 * Supplies keyword suggestions to a dropdown from a fixed array. The constructor gives the base
 * ArrayAdapter an empty list and keeps its own copy of all items. The filter runs performFiltering
 * on the Filter worker thread against that copy, and publishResults then replaces the visible
 * items with the matches. One filter is created on first use and reused after that.
 */
package com.cn21.android.news.autoComplete;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Filter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 搜索框的联想词：输入的文字出现在关键词中任意位置即匹配（不分大小写），最多 maxMatch 个，小于等于 0 时不限
 */
public class SearchAdapter<T> extends ArrayAdapter<T> {

    private final List<T> allItems;
    private final int maxMatch;
    private Filter filter;

    public SearchAdapter(Context context, int resource, T[] objects, int maxMatch) {
        super(context, resource, new ArrayList<T>());
        // The items are copied, so later changes to the caller's array do not affect matching; a
        // null array gives no suggestions.
        this.allItems = objects == null ? new ArrayList<T>() : new ArrayList<T>(Arrays.asList(objects));
        this.maxMatch = maxMatch;
    }

    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence prefix) {
                    List<T> matched = new ArrayList<T>();
                    // Empty or null input gives an empty list, not every item.
                    if (prefix != null && prefix.length() > 0) {
                        String key = prefix.toString().toLowerCase();
                        for (T item : allItems) {
                            // Items are matched by toString, and null items are skipped. For
                            // example, "new" matches "Good News", and with maxMatch 3 the scan
                            // stops at the third match.
                            if (item != null && item.toString().toLowerCase().contains(key)) {
                                matched.add(item);
                                if (maxMatch > 0 && matched.size() >= maxMatch) {
                                    break;
                                }
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = matched;
                    results.count = matched.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    clear();
                    addAll((List<T>) results.values);
                    // With no matches, the list is invalidated rather than changed, so the
                    // dropdown can close.
                    if (results.count > 0) {
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
        }
        return filter;
    }
}
