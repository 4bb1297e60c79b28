/*
 * Base list adapter that binds each item of a list to a view holder supplied by a subclass and
 * reuses recycled row views by keeping their holder in the view tag.
 */
package com.jaltano.sdk.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.jaltano.sdk.statistics.BnLog;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("rawtypes")
public abstract class BnListAdapter<T, V extends BnListViewHolder> extends BaseAdapter {

    protected Context context;
    /**
     * Starts as an empty list, but the two wider constructors and setData may replace it with
     * null, which getCount reports as zero items.
     */
    protected List<T> datalist = new ArrayList<T>();
    protected ViewGroup group;

    public BnListAdapter(Context context){
        this.context = context;
    }
    public BnListAdapter(Context context, List<T> datalist){
        this.context = context;
        this.datalist = datalist;
    }
    public BnListAdapter(Context context, List<T> datalist, ViewGroup group) {
        this.context = context;
        this.datalist = datalist;
        this.group = group;
    }

    /**
     * Called only when no recycled view is passed in; the returned holder must supply its row view
     * through getItemView.
     */
    protected abstract V onCreateViewHodel();

    public void setData(List<T> datalist) {
        this.datalist = datalist;
    }


    @Override
    public int getCount() {
    	if (datalist == null) {
    		return 0;
        }
        return datalist.size();
    }
    @Override
    public T getItem(int position) {
    	// An out-of-range position or a null list is logged and yields null instead of throwing.
    	try {
			return datalist.get(position);
		} catch (Throwable e) {
			BnLog.catchLog(e);
			return null;
		}
    }
    @Override
    public long getItemId(int position) {
        return position;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        V vh;
        // A new row stores its holder as the view tag so a recycled convertView can get it back in
        // the else branch; that cast assumes every recycled row came from this adapter.
        if (null == convertView) {
            vh = onCreateViewHodel();
            convertView = vh.getItemView();
            vh.setPosition(position);
            vh.setData(datalist.get(position));
            convertView.setTag(vh);
        } else {
            vh = (V) convertView.getTag();
            vh.setPosition(position);
            vh.setData(datalist.get(position));
        }
        return convertView;
    }
    
	public List<T> getDatas() {
		return datalist;
	}
}
