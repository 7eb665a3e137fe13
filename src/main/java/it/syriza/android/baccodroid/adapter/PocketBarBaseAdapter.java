/*
 * Shows a list of pocket bar entries by their description and highlights one selected row.
 * setSelectedPosition stores the highlighted index and redraws the list. getView draws that index
 * with the pressed drawable and every other row with a transparent background. The text colour,
 * size and line mode come from constructor values and are the same for every row.
 */
package it.syriza.android.baccodroid.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.PocketBarList;

import java.util.List;

public class PocketBarBaseAdapter extends ArrayAdapter<PocketBarList> {

	private List<PocketBarList> mListGroups;
	private LayoutInflater mInflater;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedPos = -1;
	private int mTextSize;
	private boolean mIsMultiLine;

	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;

	private int mbackColorSelGroupItemPagPers;
	private int mforeColorSelGroupItemPagPers;

	/**
	 * Of the colour arguments, getView uses only foreColorGroupItem, for the text of every row.
	 * The background comes from the selection drawable or transparency.
	 */
	public PocketBarBaseAdapter(List<PocketBarList> listGroup, FragmentActivity activity,
			boolean isMultiLine, int backColorGroupItem, int foreColorGroupItem,
			int backColorSelGroupItem, int foreColorSelGroupItem, int textSize, int backColorSelGroupItemPagPers, int foreColorSelGroupItemPagPers) {

		super(activity, 0, listGroup);

		this.mInflater = activity.getLayoutInflater();
		
		this.mListGroups = listGroup;
		
		this.mBackColorGroupItem = backColorGroupItem;
		this.mForeColorGroupItem = foreColorGroupItem;
		
		this.mBackColorSelGroupItem = backColorSelGroupItem;
		this.mForeColorSelGroupItem = foreColorSelGroupItem;
		
		this.mbackColorSelGroupItemPagPers = backColorSelGroupItemPagPers;
		this.mforeColorSelGroupItemPagPers= foreColorSelGroupItemPagPers;
		
		this.mTextSize = textSize;
		this.mIsMultiLine = isMultiLine;
	}
	
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		View view = convertView;
		
		if (view == null) {
			view = mInflater.inflate(R.layout.bd_list_grouppocket_item, null);
			holder = new ViewHolder();

			holder.mainLayout = (RelativeLayout) view.findViewById(R.id.bd_menu_bill_group_item_layout);
			holder.txtDescription = (TextView) view.findViewById(R.id.bd_menu_bill_group_item_textview);

			view.setTag(holder);
		}

		// Reads from the list given to the constructor.
		PocketBarList currentJolly = mListGroups.get(position);

		if (currentJolly != null) {
			holder = (ViewHolder) view.getTag();
			
			// Every row's background is set on each bind, highlighted or not, so a recycled view
			// can't keep an old highlight.
			if (selectedPos == position) {
				
				holder.mainLayout.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.list_selector_pressed));
				
			} else
			{
				holder.mainLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));
			}

			// The text style is set on every bind, whether or not the row is selected, so a reused
			// view always returns to normal weight and the set size and colour.
			holder.txtDescription.setTextColor(mForeColorGroupItem);
			holder.txtDescription.setTextSize(mTextSize);
			holder.txtDescription.setTypeface(null, Typeface.NORMAL);
			holder.txtDescription.setText(currentJolly.getDescr());
			// When the adapter is multi-line, descriptions wrap. Otherwise each one stays on a
			// single line.
			holder.txtDescription.setSingleLine(!mIsMultiLine);
		}
		return view;
	}

	static class ViewHolder {
		private ViewGroup mainLayout;
		private TextView txtDescription;
	}
}
