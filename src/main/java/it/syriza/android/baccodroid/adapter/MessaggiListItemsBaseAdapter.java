/*
 * Binds table messages to list rows with a highlighted selected row, and supports removing and
 * reordering entries. The adapter keeps its own reference to the message list, which getCount,
 * getView, onRemove and onDrop all read, so replacing it through setMessaggiAlTavoloItems changes
 * what the list shows after the redraw it triggers. onRemove and onDrop change the list in place
 * without notifying, so the caller must call notifyDataSetChanged afterwards to refresh the rows.
 */
package it.syriza.android.baccodroid.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.dbclass.MessaggiAlTavolo;

import java.util.List;

public class MessaggiListItemsBaseAdapter extends
		ArrayAdapter<MessaggiAlTavolo> {
	private int selectedPos = -1;
	private LayoutInflater mInflater;
	private List<MessaggiAlTavolo> mMessaggiAlTavoloList;

	private int mBackColorMenuItem;
	private int mForeColorMenuItem;
	private int mBackColorSelMenuItem;
	private int mForeColorSelMenuItem;

	private int mTextSize;

	public MessaggiListItemsBaseAdapter(Context contex,
			List<MessaggiAlTavolo> list, int backColorMenuItem,
			int foreColorMenuItem, int backColorSelMenuItem,
			int foreColorSelMenuItem, int textSize) {
		super(contex, 0, list);
		// The context must be an AppCompatActivity; any other Context fails this cast.
		mInflater = ((AppCompatActivity) contex).getLayoutInflater();

		setMessaggiAlTavoloItems(list);

		mBackColorMenuItem = backColorMenuItem;
		mForeColorMenuItem = foreColorMenuItem;
		mBackColorSelMenuItem = backColorSelMenuItem;
		mForeColorSelMenuItem = foreColorSelMenuItem;

		mTextSize = textSize;
	}

	public void setSelectedPosition(int pos) {
		selectedPos = pos;
		notifyDataSetChanged();
	}

	public int getSelectedPosition() {
		return selectedPos;
	}

	/**
	 * Counts the adapter's own list rather than the one given to the superclass, so a list set
	 * later through setMessaggiAlTavoloItems drives the row count.
	 */
	@Override
	public int getCount() {
		return mMessaggiAlTavoloList.size();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;

		if (v == null) {
			v = mInflater.inflate(R.layout.bd_list_messaggialtavolo_item, null);
			final ViewHolder holder = new ViewHolder();
			holder.mainLayout = (RelativeLayout) v
					.findViewById(R.id.bd_list_messaggiotavolo_tablelayout);
			holder.txtDescrizione = (TextView) v
					.findViewById(R.id.bd_list_messaggiotavolo_item_descrizione);
			holder.li_riga = (LinearLayout) v
					.findViewById(R.id.bd_list_messaggiotavolo_item);

			v.setTag(holder);
		}

		List<MessaggiAlTavolo> tmpMovimentiTavoloList = getMessaggiAlTavoloItems();
		// An empty list binds nothing and returns the bare row.
		if (tmpMovimentiTavoloList.size() > 0) {
			final MessaggiAlTavolo n = tmpMovimentiTavoloList.get(position);

			if (n != null) {
				final ViewHolder holder = (ViewHolder) v.getTag();

				// The selected row gets a yellow background and the full text size; other rows get
				// a fixed background color and text one unit smaller.
				if (selectedPos == position) {
					holder.mainLayout.setBackgroundColor(getContext()
							.getResources().getColor(R.color.Yellow));
					holder.txtDescrizione.setGravity(Gravity.BOTTOM
							| Gravity.LEFT);
					holder.txtDescrizione.setTextSize(mTextSize);
					holder.txtDescrizione.setTextColor(getContext()
							.getResources().getColor(R.color.Black));
					
				} else {
					holder.mainLayout.setBackgroundColor(0xFF8FBC8B);
					holder.txtDescrizione.setTextColor(getContext()
							.getResources().getColor(R.color.Black));
					holder.txtDescrizione.setTextSize(mTextSize - 1);
				}

				holder.txtDescrizione.setText(n.getMessaggio());

			}
		}

		return v;
	}

	static class ViewHolder {
		private RelativeLayout mainLayout;
		private TextView txtDescrizione;
		private LinearLayout li_riga;
	}

	public List<MessaggiAlTavolo> getMessaggiAlTavoloItems() {
		return this.mMessaggiAlTavoloList;
	}

	public void setMessaggiAlTavoloItems(List<MessaggiAlTavolo> itemsList) {
		this.mMessaggiAlTavoloList = itemsList;
		notifyDataSetChanged();
	}

	/**
	 * Out-of-range indexes are ignored instead of throwing.
	 */
	public void onRemove(int which) {
		if (which < 0 || which >= mMessaggiAlTavoloList.size())
			return;

		mMessaggiAlTavoloList.remove(which);
	}

	/**
	 * The item is removed before being inserted, so the target index refers to the shortened list:
	 * moving from 0 to 2 in [A, B, C, D] gives [B, C, A, D].
	 */
	public void onDrop(int from, int to) {
		MessaggiAlTavolo temp = mMessaggiAlTavoloList.get(from);
		mMessaggiAlTavoloList.remove(from);
		mMessaggiAlTavoloList.add(to, temp);
	}
}
