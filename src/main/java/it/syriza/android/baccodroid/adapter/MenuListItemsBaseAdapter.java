/*
 * Renders a mixed list of menu entries (products and variations) as rows and lets a fast-scroll
 * index jump to them. getView inflates or recycles a row, caches its child views in a ViewHolder
 * stored as the row's tag, then styles the row by the item's concrete type and by whether its
 * position equals the selected position. setSelectedPosition changes that shared state and
 * triggers a redraw, so the highlight moves on the next getView pass. getPositionForSection scans
 * the same list that getView reads, matching the first character of each description.
 */
package it.syriza.android.baccodroid.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.MenuListItem;
import it.syriza.android.baccodroid.dbclass.Product;
import it.syriza.android.baccodroid.dbclass.Variation;

import java.util.List;

public class MenuListItemsBaseAdapter extends ArrayAdapter<MenuListItem>
		implements SectionIndexer {
	/**
	 * Index of the highlighted row; -1 means no row is highlighted, since list positions start at
	 * 0.
	 */
	private int selectedPos = -1;
	private LayoutInflater mInflater;
	private List<MenuListItem> mList;
	
	private int mBackColorMenuItem;
	private int mForeColorMenuItem;
	private int mBackColorSelMenuItem;
	private int mForeColorSelMenuItem;
	
	private int mTextSize;
	
	private boolean mIsMultiLine;
	
	public MenuListItemsBaseAdapter(List<MenuListItem> list, Activity activity, boolean isMultiLine,
			int backColorMenuItem,int foreColorMenuItem,int backColorSelMenuItem, int foreColorSelMenuItem, int textSize) {
		super(activity, 0,list);
		mInflater = activity.getLayoutInflater();
		mList = list;
		mIsMultiLine = isMultiLine;
		
		mBackColorMenuItem = backColorMenuItem;
		mForeColorMenuItem = foreColorMenuItem;
		mBackColorSelMenuItem = backColorSelMenuItem;
		mForeColorSelMenuItem =foreColorSelMenuItem;
		
		mTextSize = textSize;
	}

	/**
	 * Stores the new highlight and calls notifyDataSetChanged so visible rows are rebound and the
	 * old highlight is cleared.
	 */
	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		// Only newly inflated rows look up their children; recycled rows reuse the holder already
		// stored in their tag.
		if (v == null) {
			v = mInflater.inflate(R.layout.bd_list_menu_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.linearLayoutHeaderSection = (LinearLayout) v
					.findViewById(R.id.list_menu_item_section);
			holder.tableLayout = (TableLayout) v
					.findViewById(R.id.list_menu_item_tablelayout);
			holder.txtNome = (TextView) v.findViewById(R.id.list_menu_item_text);
			holder.img = (ImageView) v.findViewById(R.id.list_menu_item_image);

			v.setTag(holder);
		}
		final MenuListItem n = mList.get(position);
		
		// Items that are neither Product nor Variation get no binding, so a recycled row keeps
		// whatever it showed before.
		if(n instanceof Product){
			final Product p = (Product) n;
			if (p != null) {
				final ViewHolder holder = (ViewHolder) v.getTag();
	
				if (selectedPos == position) {
					holder.tableLayout.setBackgroundColor(mBackColorSelMenuItem);
					holder.txtNome.setTextColor(mForeColorSelMenuItem);
					// The selected row grows by five units and turns bold, e.g. a text size of 14
					// becomes 19.
					holder.txtNome.setTextSize(mTextSize + 5);
					holder.txtNome.setTypeface(null, Typeface.BOLD);
				} else {
					holder.tableLayout.setBackgroundColor(mBackColorMenuItem);
					holder.txtNome.setTextColor(mForeColorMenuItem);
					holder.txtNome.setTextSize(mTextSize);
					holder.txtNome.setTypeface(null, Typeface.NORMAL);	
				}
	
				holder.txtNome.setText(p.getDescription1());
				
				// Multi-line mode lets long descriptions wrap instead of being cut to one line.
				holder.txtNome.setSingleLine(!mIsMultiLine);
				holder.img.setImageBitmap(p.getIcon());
				holder.img.setScaleType(ScaleType.FIT_XY);
			}
		}
		else if(n instanceof Variation){
			final Variation var = (Variation) n;
			if (var != null) {
				final ViewHolder holder = (ViewHolder) v.getTag();
	
				if (selectedPos == position) {
					holder.tableLayout.setBackgroundColor(mBackColorSelMenuItem);
					holder.txtNome.setTextColor(mForeColorSelMenuItem);
					holder.txtNome.setTextSize(mTextSize + 5);
					holder.txtNome.setTypeface(null, Typeface.BOLD);
				} else {
					holder.tableLayout.setBackgroundColor(getContext().getResources().getColor(android.R.color.transparent));		
					holder.tableLayout.setBackgroundColor(mBackColorMenuItem);
					holder.txtNome.setTextColor(mForeColorMenuItem);
					holder.txtNome.setTextSize(mTextSize);
					holder.txtNome.setTypeface(null, Typeface.NORMAL);
				}
	
				holder.txtNome.setText(var.getDescription1());
				holder.txtNome.setSingleLine(!mIsMultiLine);
				// Variations have no icon, so the image is cleared to stop a recycled row from
				// showing a previous product's icon.
				holder.img.setImageDrawable(null);
			}
		}

		return v;
	}

	/**
	 * Fills a section header with one view showing the label's first character in upper case, e.g.
	 * "pasta" shows "P"; the label must be non-empty or substring throws.
	 */
	private void setSection(LinearLayout header, String label) {
		TextView text = new TextView(mInflater.getContext());
		

		header.setBackgroundColor(Color.rgb(0xAA, 0xBB, 0xCC));
		
		text.setTextColor(Color.WHITE);
		text.setText(label.substring(0, 1).toUpperCase());
		text.setTextSize(20);

		text.setPadding(5, 0, 0, 0);
		text.setGravity(Gravity.CENTER_VERTICAL);
		header.addView(text);
	}

	/**
	 * Child views of one row, looked up once at inflation and kept in the row's tag.
	 */
	static class ViewHolder {
		private LinearLayout linearLayoutHeaderSection;
		private TableLayout tableLayout;
		private TextView txtNome;
		private ImageView img;
	}

	@Override
	public int getPositionForSection(int sectionIndex) {
		// '#' section maps to the top of the list
		if (sectionIndex == 0x23) {
			return 0;
		}
		if (mList != null) {
			// we can only select our existing list positions
			for (int i = 0; i < mList.size(); i++) {
				String prod = mList.get(i).getDescription1();

				if (prod != null && prod.length() > 0) {
					// sectionIndex is compared as a character code against each description's
					// upper-cased first character, e.g. 65 ('A') returns the first item starting
					// with "A" or "a"; -1 means no item matched.
					if (prod.toUpperCase().charAt(0) == (char) sectionIndex) {
						return i;
					}
				}
			}
		}

		return -1;
	}

	/**
	 * Every position reports section 0, and getSections below supplies no section labels.
	 */
	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}

	@Override
	public Object[] getSections() {
		return null;
	}

}
