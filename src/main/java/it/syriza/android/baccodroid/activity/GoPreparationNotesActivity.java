/*
 * Shows a table's order items in a list and returns one of three result codes to the calling
 * activity. onCreate reads the table number and the items, which arrive as numbered parcelable
 * extras, fills the list through the adapter and wires three buttons. Cancel and OK finish with no
 * data. Go finishes with an intent from createGoIntent carrying the print checkbox state and a
 * "codes" string that groups the lock IDs of checked type-2 items by preparation note code.
 * createGoIntent reads the checked flags from the same item list that onCreate handed to the
 * adapter.
 */
package it.syriza.android.baccodroid.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.OrderDispatchingPrepNoteItemBaseAdapter;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.baccodroid.shared.LocaleSupport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GoPreparationNotesActivity extends AppCompatActivity {

	/**
	 * Created only when at least one item was received; otherwise the list view keeps no adapter.
	 */
	private OrderDispatchingPrepNoteItemBaseAdapter mOrderDispatchingPrepNoteItemBaseAdapter;
	/**
	 * Stays null when the caller passes a count of zero or less, so every reader checks for null
	 * first.
	 */
	private List<OrderItem> mCurrentOrderItems = null;

	/**
	 * Result codes read by the caller; only RESULT_GO_SELECTED_ITEMS comes with a data intent.
	 */
	public static int RESULT_OPEN_TABLE = 1;
	public static int RESULT_GO_SELECTED_ITEMS = 2;
	public static int RESULT_CANCEL = 3;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

		LocaleSupport.setLocaleForThisActivity(this, getBaseContext());

		if (DevicePreferencies.IsScreenOrientationPortrait) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}

		GlobalSupport.setWindowFullScreen(getWindow());

		try { setContentView(R.layout.bd_activity_go_preparation_notes); } catch (Exception ex) {throw new RuntimeException(ex);}

		try { GlobalSupport.setActionBarBackground(this, getSupportActionBar()); } catch (OutOfMemoryError ex) {ex.getMessage();}

		ActionBar ab = getSupportActionBar();
		ab.setDisplayHomeAsUpEnabled(false);
		ab.setTitle(getBaseContext().getString(R.string.bd_activity_gopreparationnotes_title));

		Bundle bundle = getIntent().getExtras();
		String table_number = bundle.getString("table_number");
		int CurrentOrderItemsSize = bundle.getInt("CurrentOrderItemsSize");

		// A missing "CurrentOrderItemsSize" extra reads as 0, which skips item loading.
		if (CurrentOrderItemsSize > 0)
		{
			mCurrentOrderItems = new ArrayList<OrderItem>();

			// Keys are 1-based, so a count of 3 reads "CurrentOrderItems1" through
			// "CurrentOrderItems3".
			for (int i = 1; i <= CurrentOrderItemsSize; i++)
			{
				OrderItem orderItem = bundle.getParcelable(String.format("CurrentOrderItems%d", i));

				mCurrentOrderItems.add(orderItem);
			}
		}

		ListView listview = findViewById(R.id.bd_activity_go_preparation_notes_listview);
		if (mCurrentOrderItems!= null && mCurrentOrderItems.size() > 0)
		{
			mOrderDispatchingPrepNoteItemBaseAdapter = new OrderDispatchingPrepNoteItemBaseAdapter(this, mCurrentOrderItems);
			listview.setAdapter(mOrderDispatchingPrepNoteItemBaseAdapter);
		}

		TextView txtTable = findViewById(R.id.bd_activity_go_preparation_notes_txt_table);
		// Shows the localized table label and the number as passed, e.g. "<label>: 12".
		txtTable.setText(String.format("%s: %s", getBaseContext().getString(R.string.msg_table), table_number));

		Button btnCancel = findViewById(R.id.bd_activity_go_preparation_notes_btn_cancel);
		btnCancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCEL, null);
				finish();
			}
		});

		Button btnOk = findViewById(R.id.bd_activity_go_preparation_notes_btn_ok);
		btnOk.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				setResult(RESULT_OPEN_TABLE, null);
				finish();
			}
		});

		Button btnGo = findViewById(R.id.bd_activity_go_preparation_notes_btn_go);
		btnGo.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = createGoIntent();
				setResult(RESULT_GO_SELECTED_ITEMS, intent);
				finish();
			}
		});
    }

	@Override
	protected void onDestroy()
	{
		super.onDestroy();

		System.gc();
		Runtime.getRuntime().gc();
	}

	// Builds "codes" as "noteCode$$lockId,lockId:noteCode$$lockId..." from the checked items
	private Intent createGoIntent()
	{
		// Only items of type 2 whose void checkbox is set are collected, grouped by preparation
		// note code in a HashMap. The order of the groups in the result therefore follows the
		// map's iteration order, not the list order.
		Intent intent = null;
		Map<String, StringBuilder> dictDatas = new HashMap<String, StringBuilder>();

		CheckBox chkPrint = findViewById(R.id.bd_activity_go_preparation_notes_chk_print);

		intent = new Intent();
		// The print flag is always added, even when no item is checked.
		intent.putExtra("print", chkPrint.isChecked());

		if (mCurrentOrderItems != null)
		{
			for (OrderItem row : mCurrentOrderItems)
			{
				if ((row.getType() == 2) && row.isItemCheckedForVoid())
				{
					String preparationNoteCode = String.format("%d", row.getPreparationNoteCode());

					// The first checked item for a note code creates its builder; later items with
					// that code append to it.
					StringBuilder sbLockId = dictDatas.get(preparationNoteCode);

					if (sbLockId == null)
					{
						sbLockId = new StringBuilder();
						dictDatas.put(preparationNoteCode, sbLockId);
					}

					sbLockId.append(row.getLockID());
					sbLockId.append(",");
				}
			}
		}

		StringBuilder sbDatas = new StringBuilder();

		for (String preparationNoteCode : dictDatas.keySet()) {
			StringBuilder sbLockId = dictDatas.get(preparationNoteCode);

			if (sbLockId.length() > 0) {
				String sLockId = sbLockId.toString();

				// Drops the trailing comma, e.g. lock IDs 7 and 9 under note 3 build "7,9," and
				// become "7,9".
				if (sbLockId.lastIndexOf(",") == sbLockId.length() - 1) {
					sLockId = sbLockId.substring(0, sbLockId.length() - 1);
				}

				sbDatas.append(preparationNoteCode);
				sbDatas.append("$$");
				sbDatas.append(sLockId);
				sbDatas.append(":");
			}
		}

		// With no checked type-2 items, "codes" is sent as an empty string.
		String result = "";
		if (sbDatas.length() > 0)
		{
			result = sbDatas.toString();

			// Drops the final ":" separator, so "3$$7,9:5$$4:" becomes "3$$7,9:5$$4".
			if (sbDatas.lastIndexOf(":") == sbDatas.length() - 1)
			{
				result = sbDatas.substring(0, sbDatas.length() - 1);
			}
		}

		intent.putExtra("codes", result);

		return intent;
	}
}
