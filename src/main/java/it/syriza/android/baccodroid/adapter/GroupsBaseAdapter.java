/*
 * Shows each Group as a list row with its short description, in one of three styles. The selected
 * position gets the selected colours and bold text 5 sp larger. Unselected groups with getPagina 0
 * use the normal colours; other unselected groups use the PagPers colours. When the adapter is
 * built with blnFromPocketBar, an unselected group with a non-zero getPocketBarBackColor gets that
 * colour as its background instead. setSelectedPosition changes the highlighted index and redraws;
 * rows are recycled through a ViewHolder tag.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Group;

import java.util.List;

public class GroupsBaseAdapter extends ArrayAdapter<Group> {

	private LayoutInflater mInflater;	
	private List<Group> mListGroups;
	private int mBackColorGroupItem;
	private int mForeColorGroupItem;
	private int mBackColorSelGroupItem;
	private int mForeColorSelGroupItem;
	/**
	 * Background and text colours for unselected groups whose getPagina is not 0.
	 */
	private int mbackColorSelGroupItemPagPers;
	private int mforeColorSelGroupItemPagPers;
	/**
	 * When true, an unselected group's own non-zero getPocketBarBackColor replaces the adapter's
	 * background colour.
	 */
	private boolean mblnFromPocketBar;
	private int mTextSize;
	/**
	 * Applied to every bound row as setSingleLine(!mIsMultiLine), so true lets descriptions wrap.
	 */
	private boolean mIsMultiLine;
	/**
	 * -1 matches no position, so nothing is highlighted at first.
	 */
	private int selectedPos = -1;
	

	public GroupsBaseAdapter(List<Group> listGroups, Activity activity, boolean isMultiLine, int backColorGroupItem
			, int foreColorGroupItem, int backColorSelGroupItem, int foreColorSelGroupItem, int textSize
			, int backColorSelGroupItemPagPers, int foreColorSelGroupItemPagPers, boolean blnFromPocketBar)
	{
		super(activity, 0, listGroups);		
		mInflater = activity.getLayoutInflater();
		mListGroups = listGroups;
		mBackColorGroupItem = backColorGroupItem;
		mForeColorGroupItem = foreColorGroupItem;
		mBackColorSelGroupItem = backColorSelGroupItem;
		mForeColorSelGroupItem = foreColorSelGroupItem;
		mbackColorSelGroupItemPagPers = backColorSelGroupItemPagPers;
		mforeColorSelGroupItemPagPers = foreColorSelGroupItemPagPers;
		mblnFromPocketBar = blnFromPocketBar;
		mTextSize = textSize;
		mIsMultiLine = isMultiLine;
	}
	
	/**
	 * notifyDataSetChanged makes the list rebind its visible rows, moving the highlight to pos; -1
	 * removes it.
	 */
	public void setSelectedPosition(int pos)
	{
	  selectedPos = pos;
	  // inform the view of this change
	  notifyDataSetChanged();
	}

	public int getSelectedPosition() {
	  return selectedPos;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {		
		if(convertView == null){
			convertView = mInflater.inflate(R.layout.bd_list_group_item, null);			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.mainLayout = (ViewGroup) convertView.findViewById(R.id.bd_menu_bill_group_item_layout);
			viewHolder.txtDescription = (TextView) convertView.findViewById(R.id.bd_menu_bill_group_item_textview);
			
			convertView.setTag(viewHolder);
		}
		
		Group selectedGroup = mListGroups.get(position);
		if (selectedGroup != null) {			
			ViewHolder holder = (ViewHolder)convertView.getTag();
			
			// The selected style ignores getPagina and the pocket-bar colour.
			if(this.selectedPos == position)
			{
				//.bd_menu_bill_group_item_layout
				holder.mainLayout.setBackgroundColor(mBackColorSelGroupItem);
				//.bd_menu_bill_group_item_textview
				holder.txtDescription.setTextColor(mForeColorSelGroupItem);
				holder.txtDescription.setTextSize(mTextSize+(float)5);
				holder.txtDescription.setTypeface(null, Typeface.BOLD);
			}
			else 
			{
				// A page value of 0 picks the normal colours; any other value picks the PagPers
				// pair. Text size and typeface are the same in both cases.
				if (selectedGroup.getPagina() == 0)
				{
					// A colour of 0 counts as unset and falls back to mBackColorGroupItem.
					if (mblnFromPocketBar && (selectedGroup.getPocketBarBackColor() != 0))
					{
					    // Rebuilding the colour with Color.rgb drops its alpha and makes it
					    // opaque: for example, 0x40336699 becomes 0xFF336699.
					    int red = Color.red(selectedGroup.getPocketBarBackColor());
					    int green = Color.green(selectedGroup.getPocketBarBackColor());
					    int blue = Color.blue(selectedGroup.getPocketBarBackColor());
						
						holder.mainLayout.setBackgroundColor(Color.rgb(red, green, blue));
					}															
					else						
						holder.mainLayout.setBackgroundColor(mBackColorGroupItem);
					
					holder.txtDescription.setTextColor(mForeColorGroupItem);
					holder.txtDescription.setTextSize(mTextSize);
					holder.txtDescription.setTypeface(null, Typeface.NORMAL);
				}
				else
				{
					// Same pocket-bar override as for page 0; only the fallback colour differs.
					if (mblnFromPocketBar && (selectedGroup.getPocketBarBackColor() != 0))
					{
					    int red = Color.red(selectedGroup.getPocketBarBackColor());
					    int green = Color.green(selectedGroup.getPocketBarBackColor());
					    int blue = Color.blue(selectedGroup.getPocketBarBackColor());
						
						holder.mainLayout.setBackgroundColor(Color.rgb(red, green, blue));
					}															
					else	
						holder.mainLayout.setBackgroundColor(mbackColorSelGroupItemPagPers);
					
					// Text colour follows the page rule even when the pocket-bar colour replaced
					// the background.
					holder.txtDescription.setTextColor(mforeColorSelGroupItemPagPers);
					holder.txtDescription.setTextSize(mTextSize);
					holder.txtDescription.setTypeface(null, Typeface.NORMAL);
				}
			}
			
			//Descrizione
			holder.txtDescription.setText(selectedGroup.getDescriptionShort());
			
			// wrap text
			holder.txtDescription.setSingleLine(!mIsMultiLine);
		}		
				
		// For a null group, the row is returned without being restyled or refilled.
		return convertView;
	}

	/**
	 * Holds the row's layout and TextView found at inflation, reused for recycled rows through the
	 * view's tag.
	 */
	static class ViewHolder {		
		
		private ViewGroup mainLayout;
		private TextView txtDescription;		
	}

}
