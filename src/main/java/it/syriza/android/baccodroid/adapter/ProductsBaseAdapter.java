/*
 * Shows products as list rows with an icon and a description, with one selected row drawn in its
 * own colours. It also provides a fast-scroll lookup that maps a letter to the first product whose
 * description starts with it. setSelectedPosition stores the index and redraws the list. getView
 * compares each position with that index to choose between the normal and the selected colour
 * pairs given to the constructor.
 */
package it.syriza.android.baccodroid.adapter;

import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.Product;

import java.util.List;

public class ProductsBaseAdapter extends ArrayAdapter<Product> implements SectionIndexer {

	private List<Product> mListProducts;
	private LayoutInflater mInflater;
	/**
	 * -1 means no product is selected.
	 */
	private int selectedPos = -1;

	/**
	 * True lets descriptions wrap. False keeps each row to one line.
	 */
	private boolean mIsMultiLine;

	private int mBackColorMenuItem;
	private int mForeColorMenuItem;
	private int mBackColorSelMenuItem;
	private int mForeColorSelMenuItem;

	public ProductsBaseAdapter(List<Product> products, AppCompatActivity activity,
			boolean isMultiLine, int backColorMenuItem, int foreColorMenuItem,
			int backColorSelMenuItem, int foreColorSelMenuItem) {

		super(activity, 0, products);
		this.mInflater = activity.getLayoutInflater();
		this.mListProducts = products;
		this.mIsMultiLine = isMultiLine;
		
		this.mBackColorMenuItem = backColorMenuItem;
		this.mForeColorMenuItem = foreColorMenuItem;
		
		this.mBackColorSelMenuItem = backColorSelMenuItem;
		this.mForeColorSelMenuItem = foreColorSelMenuItem;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	public View getView(int position, View convertView, ViewGroup parent) {

		// A ViewHolder keeps references to children views to avoid unneccessary
		// calls
		// to findViewById() on each row.
		ViewHolder holder;
		View view = convertView;

		// When convertView is not null, we can reuse it directly, there is no
		// need
		// to reinflate it. We only inflate a new View when the view supplied
		// by ListView is null.
		if (view == null) {
			view = mInflater.inflate(R.layout.bd_list_menu_item, null);
			
			// Creates a ViewHolder and store references to the children
			// views
			// we want to bind data to.
			holder = new ViewHolder();
			
			holder.linearLayoutHeaderSection = (LinearLayout) view.findViewById(R.id.list_menu_item_section);
			holder.tableLayout = (TableLayout) view.findViewById(R.id.list_menu_item_tablelayout);
			holder.txtNome = (TextView) view.findViewById(R.id.list_menu_item_text);
			holder.img = (ImageView) view.findViewById(R.id.list_menu_item_image);
			
			view.setTag(holder);
		}

		// Bind the data efficiently with the holder.
		Product currentProduct = mListProducts.get(position);

		if (currentProduct != null) {
			holder = (ViewHolder) view.getTag();

			// Both the background and the text colour are set in each branch, so a recycled row
			// never keeps the colours of its last position.
			if (selectedPos == position) {
				holder.tableLayout.setBackgroundColor(mBackColorSelMenuItem);
				holder.txtNome.setTextColor(mForeColorSelMenuItem);
			}
			else
			{
				holder.tableLayout.setBackgroundColor(mBackColorMenuItem);
				holder.txtNome.setTextColor(mForeColorMenuItem);
			}
			
			holder.txtNome.setText(currentProduct.getDescription1());
			holder.txtNome.setSingleLine(!mIsMultiLine);

			// The icon is stretched to fill the image view, which may change its aspect ratio.
			holder.img.setImageBitmap(currentProduct.getIcon());
			holder.img.setScaleType(ImageView.ScaleType.FIT_XY);
		}

		return view;
	}
	
	static class ViewHolder {
		private TableLayout tableLayout;
		private LinearLayout linearLayoutHeaderSection;
		private TextView txtNome;
		private ImageView img;
	}

	/**
	 * Adds a header to the given layout with the first letter of code, upper-cased, in white on a
	 * fixed colour. An empty code would make substring throw.
	 */
	private void setSection(LinearLayout l, String code) {
		TextView tv = new TextView(mInflater.getContext());

		l.setBackgroundColor(0xFFAABBCC);
		tv.setTextColor(Color.WHITE);

		tv.setText(code.substring(0, 1).toUpperCase());
		tv.setTextSize(20);
		tv.setPadding(5, 0, 0, 0);
		tv.setGravity(Gravity.CENTER_VERTICAL);

		l.addView(tv);
	}
	
	/*
	 * Metodi Relativi alla scrollbar fast scroll
	 */
	@Override
	public int getPositionForSection(int section) {
		
		// The '#' section always maps to the first row.
		if (section == '#') return 0;

		if(this.mListProducts != null) {
			// Scans in list order and returns the first match. With descriptions "apple" and
			// "banana", section 'B' compares 'A', then 'B', and returns 1. Null or empty
			// descriptions are skipped.
			for(int i = 0; i < this.mListProducts.size(); i++) {

				String s = this.mListProducts.get(i).getDescription1();

				if(s != null) {
					if((s.length()) > 0) {
						char firstChar = s.toUpperCase().charAt(0);
						if (firstChar == (char) section){
							return i;
						}
					}
				}
			}
		}
		
		// Returned when no description starts with the section letter, or when there is no list.
		return -1;
	}

	@Override
	public int getSectionForPosition(int position) {
		return 0;
	}
	
	@Override
	public Object[] getSections() {
		
		return null;
	}
}
