package it.syriza.android.baccodroid.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.common.reflect.TypeToken;
import com.google.gson.Gson;

import it.syriza.android.baccodroid.R;
import it.syriza.android.baccodroid.adapter.BaccoDBAdapter;
import it.syriza.android.baccodroid.dbclass.CamereContiHotel;
import it.syriza.android.baccodroid.dbclass.DefChargeList;
import it.syriza.android.baccodroid.dbclass.FiscalDocument;
import it.syriza.android.baccodroid.dbclass.TipiPagamenti;
import it.syriza.android.baccodroid.dialog.CustomChangeQuantityDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseCameraContoTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseFiscalDocumentDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomChoosePaymentTypesFragment;
import it.syriza.android.baccodroid.dialog.CustomChooseTariffarioDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomEditDialogFragment;
import it.syriza.android.baccodroid.dialog.CustomYesNoCancelAlertDialogFragment;
import it.syriza.android.baccodroid.post.GetProductListGiacenzeRequest;
import it.syriza.android.baccodroid.post.HttpPostManager;
import it.syriza.android.baccodroid.post.Order;
import it.syriza.android.baccodroid.post.OrderItem;
import it.syriza.android.baccodroid.shared.DevicePreferencies;
import it.syriza.android.baccodroid.shared.GlobalSupport;
import it.syriza.android.library.PingUtils;
import it.syriza.android.library.RestResponse;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import org.slf4j.Logger;

public class MenuBillActivity extends AppCompatActivity
		implements
			MenuListFragment.OnProductOrVariationSelectedListener,
			BillListFragment.OnProductOrVariationOrFreeNoteAddedListener,
			CustomChooseFiscalDocumentDialogFragment.OnChooseFiscalDocumentListener,
			CustomYesNoCancelAlertDialogFragment.OnYesNoCancelAlertDialogListener,
			CustomEditDialogFragment.OnEditDialogListener,
			ActionBar.OnNavigationListener,
			CustomChangeQuantityDialogFragment.OnChangeQuantityListener,
			CustomChoosePaymentTypesFragment.OnPaymentTypeListener,
			CustomChooseCameraContoTypesFragment.OnCameraContoTypeListener,
			CustomChooseTariffarioDialogFragment.OnChooseTariffeListener
{
	int currentRoomLinkId;
	String currentTableNumber;
	static UUID UUID_spedizione;

	TabHost mTabHost;
	ViewPager mViewPager;
	private TextView txTableNumber;

	int codeDiningRoom;
	private ProgressDialog waitProgressDialog;
	private List<TipiPagamenti> paymentiList;
	private List<FiscalDocument> fiscalDocumentList;
	private OpenTableAsyncTask openTableAsyncTask;

	Logger logger;

	public void hideWaitProgressDialogTotaleConto(Double TotaleConto, Bundle voceContoBundle, CamereContiHotel camera, boolean IsIntestazioneManuale, int modalitaAddebitoHotel, double importoAcconto, double totaleAddebitoListino) {
		// The wait dialog may never have been shown, hence the null check before dismissing.
		if(waitProgressDialog!=null) waitProgressDialog.dismiss();
		// The payment chooser opens only after the total has arrived, so it always gets the
		// amounts just computed.
		new CustomChoosePaymentTypesFragment(
				getBaseContext().getString(R.string.msg_choose_fiscal_payment_title), paymentiList, voceContoBundle, TotaleConto, camera, IsIntestazioneManuale, modalitaAddebitoHotel, importoAcconto, totaleAddebitoListino).show(getSupportFragmentManager(),"CustomChoosePaymentTypesFragment");

	}

	public void hideWaitProgressDialogFromOpenTableAfterTotaleConto(Order order) {
		if(waitProgressDialog!=null) waitProgressDialog.dismiss();
		// The bill fragment is found by tag, and the static current item list is replaced before
		// the bundle is rebuilt.
		BillListFragment mBillListFragment = (BillListFragment)getSupportFragmentManager().findFragmentByTag(getTagFragmentBill());
		BillListFragment.setCurrentOrderItems(order.getOrderItems());
		BillListFragment.getCurrentOrderItems();
		//refreshVociConto
		Bundle vociContoBundle = new Bundle();
		vociContoBundle.putString("table_number", order.getTableNumber());
		vociContoBundle.putInt("waiter_code", order.getWaiterCode());
		// nr_mandatory_items is always written, while nr_order_items is written only when the
		// order has at least one item.
		vociContoBundle.putInt("nr_mandatory_items", order.getOrderItems().size());
		int nr_order_items = 0;
		if(order != null && order.getOrderItems().size() > 0) {
			int height = order.getOrderItems().size();
			for (int position = 0; position < height; position++) {
				OrderItem oi = (OrderItem) order.getOrderItems().get(position);
				// Keys run order_item0, order_item1, ... so a reader can loop up to
				// nr_order_items.
				vociContoBundle.putParcelable(String.format("order_item%d", nr_order_items), oi);
				nr_order_items++;
			}
			vociContoBundle.putInt("nr_order_items", nr_order_items);
		}
		// A fresh id is made on every refresh. The field is static, so all instances of this
		// activity share the latest one.
		MenuBillActivity.UUID_spedizione = UUID.randomUUID();
		mBillListFragment.refreshVociConto(vociContoBundle);

	}

	/**
	 * Works out the service type for new items: unlocked bill lines first, then locked lines, then
	 * table, dining room and device default. Returns 0 whenever the feature is disabled in the
	 * device profile.
	 */
	public int getCodTipoServizioLastItemLista() {
		if(GlobalSupport.gDeviceProfileSettings.isAbilitatoTipoServizio()) {
			int result = 0;
			BaccoDBAdapter mBaccoDBAdapter = new BaccoDBAdapter(getApplicationContext(), false);
			mBaccoDBAdapter.openForWrite();
			// Scan from the end so the most recently added unlocked line wins; only type 2 lines
			// with a nonzero quantity and no lock count, and a product whose service type is 0 is
			// skipped rather than ending the search.
			for (int position = BillListFragment.getCurrentOrderItems().size() - 1; position >= 0; position--) {
				OrderItem oi = (OrderItem) BillListFragment.getCurrentOrderItems().get(position);
				if (oi.getType() == 2 && oi.getLockID() == 0 && oi.getQty() != 0) {
					int codTipoServizio = mBaccoDBAdapter.queryGetTipoServizioProduct(this, oi.getCode());
					if (codTipoServizio != 0) {
						result = codTipoServizio;
						break;
					}

				}
			}
			// No unlocked line gave a service type, so fall back to locked lines: the one with the
			// highest LockID and a nonzero service type wins.
			if (result == 0) {
				int LockID = 0;
				for (int position = 0; position <= BillListFragment.getCurrentOrderItems().size() - 1; position++) {
					OrderItem oi = (OrderItem) BillListFragment.getCurrentOrderItems().get(position);
					if (oi.getType() == 2 && oi.getLockID() != 0 && oi.getQty() != 0) {
						// Strictly greater, so on equal LockIDs the earlier line is kept. Example:
						// locked lines with LockID 3, 5, 5 whose types are all nonzero give the
						// type of the first line with 5.
						if (LockID < oi.getLockID()) {
							int codTipoServizio = mBaccoDBAdapter.queryGetTipoServizioProduct(this, oi.getCode());
							if (codTipoServizio != 0) {
								LockID = oi.getLockID();
								result = codTipoServizio;
							}
						}
					}
				}

			}
			// Further fallbacks in order: table, then dining room, then the device default. The
			// result can still be 0 if every source is 0.
			if (result == 0){
				result = mBaccoDBAdapter.queryGetTipoServizioTavolo(this, currentTableNumber);
				if (result == 0) {
					result = mBaccoDBAdapter.queryGetTipoServizioDiningRoom(this, codeDiningRoom);
				}
				if (result == 0) {
					result = GlobalSupport.gDeviceProfileSettings.getCodiceTipoServizioDefault();
				}
			}
			mBaccoDBAdapter.close();

			return result;
		} else return 0;
	}

	@Override
	public void onTariffeChosenDialog(DefChargeList tariffa) {
		// The chosen code is stored even when it is -1 or lower. Only codes above -1 update the
		// header label.
		GlobalSupport.gListinoTempInUso = tariffa.getCode();
		if (GlobalSupport.gListinoTempInUso>-1) {
			BaccoDBAdapter DBAdapter = new BaccoDBAdapter(getApplicationContext(), DevicePreferencies.DemoMode);
			DBAdapter.openForWrite();
			DefChargeList mDefChargeList= DBAdapter.querySingleDefChargeList((short)GlobalSupport.gListinoTempInUso);
			DBAdapter.close();
			txTableNumber = (TextView) findViewById(R.id.bd_menu_bill_text_table_number);
			txTableNumber.setText(String.format("%s %s - %s %s",getString(R.string.msg_table),currentTableNumber, getString(R.string.msg_chargelist),mDefChargeList.getDescription()));
		}

	}

	@Override
	public void OnYesNoCancelAlertDialog_CancelClick(int which) {
	}

	@Override
	public void onAnnullaTariffeChosenDialog() {
	}

	/**
	 * Not calling super means the Back key never closes this activity.
	 */
	@Override
	public void onBackPressed() {
	}

	@Override
	public void onCameraContoTypeChosenDialog(int codeCameraContoType, CamereContiHotel camera,Bundle voceContoBundle, Boolean NuovaIntestazioneManuale, double totaleAddebitoListino) {
		// A new manual header either uses the device's default in-room document directly or asks
		// the user to choose one. Otherwise the table is reopened in the background.
		if(NuovaIntestazioneManuale){
			if (GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault() != 0) {
				FiscalDocument fd = new FiscalDocument();
				// If no document has the default code, fd keeps the values FiscalDocument's
				// constructor gives it and is passed on anyway.
				for (int i = 0; i < fiscalDocumentList.size(); i++) {
					if (fiscalDocumentList.get(i).getCode() == GlobalSupport.gDeviceProfileSettings.getCodiceDocumentoInCameraDefault()) {
						fd.setCode(fiscalDocumentList.get(i).getCode());
						fd.setDescription(fiscalDocumentList.get(i).getDescription());
						fd.setType(fiscalDocumentList.get(i).getType());
						break;
					}
				}
				onFiscalDocumentChosenDialog(0, fd, false, camera, false, 0, 0, 0, totaleAddebitoListino);
			} else {
				new CustomChooseFiscalDocumentDialogFragment(
						getBaseContext().getString(R.string.msg_choose_fiscal_document_title),
						fiscalDocumentList,
						camera,
						false,
						0,
						0.0,
						0.0,
						0,
						currentRoomLinkId).show(getSupportFragmentManager(), "CustomChooseFiscalDocumentDialogFragment");
			}
		} else {
			openTableAsyncTask = new OpenTableAsyncTask(this, DevicePreferencies.ServerIP,DevicePreferencies.JsonPort,DevicePreferencies.ConnTimeoutPref, DevicePreferencies.ReadTimeoutPref,currentTableNumber,currentRoomLinkId,DevicePreferencies.IsLogEnabled,logger, false, true);
			openTableAsyncTask.execute();
		}
	}


	/**
	 * Keeps a TabHost and a ViewPager in step. mTabs is indexed by tab position, so tabs must be
	 * added in display order.
	 */
	static public class TabsAdapter extends FragmentPagerAdapter
			implements TabHost.OnTabChangeListener, ViewPager.OnPageChangeListener {
		private final Context mContext;
		private final TabHost mTabHost;
		private final ViewPager mViewPager;
		private final ArrayList<TabInfo> mTabs = new ArrayList<>();

		static final class TabInfo {
			private final String tag;
			private final Class<?> clss;
			private final Bundle args;

			TabInfo(String _tag, Class<?> _class, Bundle _args) {
				tag = _tag;
				clss = _class;
				args = _args;
			}
		}

		static class DummyTabFactory implements TabHost.TabContentFactory {
			private final Context mContext;

			public DummyTabFactory(Context context) {
				mContext = context;
			}

			@Override
			public View createTabContent(String tag) {
				// The TabHost only needs an empty placeholder. The real page content comes from
				// the ViewPager fragments.
				View v = new View(mContext);
				v.setMinimumWidth(0);
				v.setMinimumHeight(0);
				return v;
			}
		}

		public TabsAdapter(FragmentActivity activity, TabHost tabHost, ViewPager pager) {
			super(activity.getSupportFragmentManager());
			mContext = activity;
			mTabHost = tabHost;
			mViewPager = pager;
			mTabHost.setOnTabChangedListener(this);
			mViewPager.setAdapter(this);
			mViewPager.setOnPageChangeListener(this);
		}

		public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
			tabSpec.setContent(new DummyTabFactory(mContext));
			String tag = tabSpec.getTag();
			TabInfo info = new TabInfo(tag, clss, args);
			// Appending to mTabs and to the TabHost together keeps the same index in both lists.
			mTabs.add(info);
			mTabHost.addTab(tabSpec);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(int position) {
			TabInfo info = mTabs.get(position);
			// Builds a new fragment from the stored class name and arguments. FragmentPagerAdapter
			// calls this only when no fragment exists yet for that position.
			return Fragment.instantiate(mContext, info.clss.getName(), info.args);
		}

		@Override
		public void onTabChanged(String tabId) {
			// Tab clicks drive the pager, and onPageSelected drives the tabs back, so the two stay
			// in step in both directions.
			int position = mTabHost.getCurrentTab();
			mViewPager.setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// When TabHost changes the current tab it also puts focus on it
			// when not in touch mode; block descendant focus meanwhile so the
			// focus is not pulled out of the ViewPager.
			int index_menufragment;
			// With the pocket bar enabled every tab sits one position later, so the menu and order
			// pages move from 0 and 2 to 1 and 3.
			int index_orderfragment;
			if(GlobalSupport.gDeviceProfileSettings.isUtilizzaPocketBar()) {
				index_menufragment = 1;
				index_orderfragment = 3;
			} else {
				index_menufragment = 0;
				index_orderfragment = 2;
			}
			TabWidget widget = mTabHost.getTabWidget();
			int oldFocusability = widget.getDescendantFocusability();
			widget.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
			mTabHost.setCurrentTab(position);
			widget.setDescendantFocusability(oldFocusability);
			if(position==index_menufragment) { // show the selected bill item in the menu page
				MenuListFragment mMenuListFragment = (MenuListFragment) ((FragmentActivity) mContext).getSupportFragmentManager()
						.findFragmentByTag(((MenuBillActivity) mContext).getTagFragmentMenu());
				if (mMenuListFragment != null) {
					BillListFragment mBillList = (BillListFragment) ((FragmentActivity) mContext).getSupportFragmentManager()
							.findFragmentByTag(((MenuBillActivity) mContext).getTagFragmentBill());
					if (mBillList != null) {
						OrderItem mOrderItem = mBillList.getCurrentSelectedOrderItem();
						if (mOrderItem != null) {
							mMenuListFragment.updateTagLastOrderItem(mOrderItem);
							mMenuListFragment.updateTextViewLastItem(mOrderItem.getDescription());
							mMenuListFragment.updateTextViewLastVariation("");
							mMenuListFragment.updateTextViewLastQty(mOrderItem.getQty());
							if (GlobalSupport.gDeviceProfileSettings.isEnableSottoConti()) {
								mMenuListFragment.updateSottoContoSel(mOrderItem.getContoSepID());
								mMenuListFragment.CaricaSottoConti(false);
							}
						}
					}
				}
			} else {
				if (position == index_orderfragment) { // refresh ordine
					OrderListFragment.refreshOrdine();
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	public static class GetGiacenzaAggiornataAsyncTask extends AsyncTask<Void, Void, Void> {

		boolean mGetGiacenzaAggiornataOK = false;
		String mErrorMessage = "";
		MenuBillActivity activity;
		String mServerIP;
		int mJsonPort;
		int mConnTimeoutPref;
		int mReadTimeoutPref;
		String mTableNumber;
		boolean mCancellaTabella;
		List<GetProductListGiacenzeRequest> productInTheTable;

		GetGiacenzaAggiornataAsyncTask(MenuBillActivity activity,
									   String ServerIP,
									   int jsonPort,
									   int connTimeoutPref,
									   int readTimeoutPref,
									   String tableNumber,
									   boolean CancellaTabella) {
			this.activity = activity;
			mServerIP = ServerIP;
			mJsonPort = jsonPort;
			mConnTimeoutPref = connTimeoutPref;
			mReadTimeoutPref = readTimeoutPref;
			mTableNumber = tableNumber;
			mCancellaTabella = CancellaTabella;
		}

		@Override
		protected Void doInBackground(Void... params) {
			HttpPostManager postManager = new HttpPostManager(mServerIP,
					mJsonPort,
					mConnTimeoutPref,
					mReadTimeoutPref,
					activity);
			GetProductListGiacenzeRequest getProductListGiacenzeParams = new GetProductListGiacenzeRequest();
			// The request is sent with a freshly constructed, unfilled parameter object.
			RestResponse response = postManager.postGetProductListGiacenze(getProductListGiacenzeParams);

			// Reset before each request so a failed call never reports an earlier success.
			// productInTheTable is assigned only on ok.
			mErrorMessage = "";
			mGetGiacenzaAggiornataOK = false;
			Gson gson;
			switch (response.getResult()) {

				case ok:
					mGetGiacenzaAggiornataOK = true;
					gson = new Gson();
					// The anonymous TypeToken subclass keeps the generic list type, which Gson
					// needs to build typed elements.
					Type listType = new TypeToken<Collection<GetProductListGiacenzeRequest>>() {}.getType();

					productInTheTable = gson.fromJson(response.getBody().toString(), listType);
					break;
				case ko_connectiontimeout:
					mErrorMessage = activity.getString(R.string.msg_err_connection_timeout) + " " + response.getErrorMessage();
					break;
				case ko_receivetimeout:
					mErrorMessage = "ko_receivetimeout " + response.getErrorMessage();
					break;
				case ko_executing_request:
					// A successful ping means the host answers but the service does not, which is
					// a different message from the network being unavailable.
					if (PingUtils.ping(mServerIP)) {
						mErrorMessage = activity.getString(R.string.msg_err_connection_bms_not_running) + " " + response.getErrorMessage();
					} else {
						mErrorMessage = activity.getString(R.string.msg_err_connection_not_available) + " " + response.getErrorMessage();
					}
					break;
				case ko_reading_response:
					mErrorMessage = "ko_reading_response " + response.getErrorMessage();
					break;
				case ko_response:
					mErrorMessage = "ko_response " + response.getErrorMessage();
					break;
				case ko_unsupported_encoding:
					mErrorMessage = "ko_unsupported_encoding " + response.getErrorMessage();
					break;
			}
			return null;
		}

		@Override
		protected void onProgressUpdate(Void... vals) { }

		@Override
		protected void onPostExecute(Void result) { //Update the views
			if (activity == null) {
				Log.w("BaccoDroid", "GetGiacenzaAggiornataAsyncTask onPostExecute() skipped -- no activity");
			} else {
				activity.hideWaitProgressDialogGiacenze(4,
						mGetGiacenzaAggiornataOK,
						mErrorMessage,
						mCancellaTabella,
						productInTheTable);
			}
		}

		@Override
		protected void onPreExecute() {
			if (activity == null) {
				Log.w("BaccoDroid", "GetGiacenzaAggiornataAsyncTask onPreExecute() skipped -- no activity");
			} else {
				// Pre and post pass the same code 4, so the dialog shown here is the one dismissed
				// in onPostExecute.
				activity.showWaitProgressDialog(4);
			}
		}

	}

	private final class AnActionModeOfEpicProportions implements ActionMode.Callback {

		boolean ShowSendOrderIcon;
		boolean ShowFiscalDocumentIcon;
		boolean ShowContiSeparati;

		AnActionModeOfEpicProportions(boolean showSendOrderIcon, boolean showFiscalDocumentIcon, boolean showContiSeparati) {
			ShowFiscalDocumentIcon = showFiscalDocumentIcon;
			ShowSendOrderIcon = showSendOrderIcon;
			ShowContiSeparati = showContiSeparati;
		}

		@Override
		public boolean onCreateActionMode(ActionMode mode, Menu menu) {
			int cntOrdine;
			int cntConto;
			// Item ids 3, 6, 7, 8 and 9 are fixed here and are how the selected action is told
			// apart.
			MenuItem oItem = menu.add(0,3,0,"");
			oItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			View oCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar,null);
			ImageView oImageView = (ImageView) oCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
			oImageView.setImageResource(R.drawable.ic_exit);
			oItem.setActionView(oCustomCloseView);
			// cntOrdine and cntConto give the order of the load and park items, so they always
			// come after the optional icons. With both icons shown: exit 0, separate bill 1, room
			// charge 2, load 3, park 4. With neither: load 1, park 2.
			if(!DevicePreferencies.DemoMode && ShowContiSeparati && !GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
				MenuItem fDItem = menu.add(0, 6, 1, "");
				fDItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				View fDItemCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
				ImageView fDItemImageView = (ImageView) fDItemCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
				fDItemImageView.setImageResource(R.drawable.ic_conto_separato);
				fDItem.setActionView(fDItemCustomCloseView);
				cntOrdine=2;
				cntConto=3;
			} else {
				cntOrdine=1;
				cntConto=2;
			}
			// The room-charge icon needs the hotel server, or the preview variant only when
			// currentRoomLinkId is negative. Either way it is not shown in demo mode or when
			// account cards are enabled.
			if(!DevicePreferencies.DemoMode && GlobalSupport.gDeviceProfileSettings.getAbilitaAddebitoInCamera() &&
					(GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServer() || (GlobalSupport.gDeviceProfileSettings.getUsaBaccoHotelServerConAnteprima() && currentRoomLinkId < 0)) &&
							!GlobalSupport.gDeviceProfileSettings.isAbilitaTessereConti()) {
					MenuItem fDItem = menu.add(0, 7, cntOrdine, "");
					fDItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					View fDItemCustomCloseView = getLayoutInflater().inflate(R.layout.bd_menuitem_for_actionbar, null);
					ImageView fDItemImageView = (ImageView) fDItemCustomCloseView.findViewById(R.id.bd_menuitem_for_actionbar_imageview);
					fDItemImageView.setImageResource(R.drawable.letto_bianco);
					fDItem.setActionView(fDItemCustomCloseView);
					cntOrdine++;
					cntConto++;
			}
			MenuItem oItem2 = menu.add(0, 8, cntOrdine, R.string.lbl_caricaordine);
			oItem2.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			MenuItem oItem3 = menu.add(0, 9, cntConto, R.string.lbl_parcheggiaordine);
			oItem3.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			onPrepareActionMode(mode,menu);
			return true;
		}

	}


}
