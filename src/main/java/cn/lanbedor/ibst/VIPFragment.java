/*
 * Shows the VIP offers for sale in a horizontal row and drives their purchase. initData asks the
 * splash presenter for prices. onPriceLoaded then creates the VIP, sold and order presenters and
 * loads the sold lists, which arrive in showBuyList and fill a new VIPAdapter. Clicking an offer
 * either creates an order or offers a login screen. showOrder hands the order to PayUtils, and a
 * successful payment, or a matching activity result, refreshes the purchases. Focus is tracked so
 * that saveStateToArguments and restoreState can return it to the same offer.
 */
package cn.lanbedor.ibst;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.View;
import android.view.ViewTreeObserver;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.lanbedor.ibst.Adapter.VIPAdapter;
import cn.lanbedor.ibst.Bean.Active;
import cn.lanbedor.ibst.Bean.BuyInfo;
import cn.lanbedor.ibst.Bean.EnumMenu;
import cn.lanbedor.ibst.Bean.Sold;
import cn.lanbedor.ibst.Bean.SoldList;
import cn.lanbedor.ibst.Bean.SubjectList;
import cn.lanbedor.ibst.Interface.ClickListener;
import cn.lanbedor.ibst.Interface.OnPayCallback;
import cn.lanbedor.ibst.Interface.OrderView;
import cn.lanbedor.ibst.Interface.SoldView;
import cn.lanbedor.ibst.Interface.SplashView;
import cn.lanbedor.ibst.Interface.VipView;
import cn.lanbedor.ibst.Presenter.OrderPresenter;
import cn.lanbedor.ibst.Presenter.SoldPresenter;
import cn.lanbedor.ibst.Presenter.SplashPresenter;
import cn.lanbedor.ibst.Presenter.VipPresenter;
import cn.lanbedor.ibst.Presenter.impl.OrderPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SoldPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.SplashPresenterImpl;
import cn.lanbedor.ibst.Presenter.impl.VipPresenterImpl;
import cn.lanbedor.ibst.Utils.DensityUtil;
import cn.lanbedor.ibst.Utils.DialogUtils;
import cn.lanbedor.ibst.Utils.Pay.BstPay;
import cn.lanbedor.ibst.Utils.Pay.PayUtils;
import cn.lanbedor.ibst.Utils.PreferencesUtility;
import cn.lanbedor.ibst.Utils.ViewUtils;
import cn.lanbedor.ibst.Widget.Fragment.UIFragment;
import cn.lanbedor.ibst.Widget.RecyclerView.BaseRecyclerAdapter;
import cn.lanbedor.ibst.Widget.RecyclerView.SpacesItemDecoration;
import cn.lanbedor.ibst.Widget.TextView.StretchTextView;
import cn.lanbedor.ibst.Widget.Toast.MToast;
import cn.lanbedor.ibst.common.Constants;
import cn.lanbedor.ibst.common.Platconst;

import java.util.List;

import org.json.JSONObject;

public class VIPFragment extends UIFragment implements  SoldView,VipView,OrderView,SplashView{
	
	@BindView(R.id.ry_vip)
	RecyclerView mRecycleView;
	private SoldPresenter buyPresenter;
	private VipPresenter vipPresenter;
	private OrderPresenter orderPresenter;
	private SplashPresenter loadPresenter;
	
	/**
	 * Lets the global-layout listener give focus to the first child only once; later layout passes
	 * leave focus where it was moved.
	 */
	boolean isFirstDraw=true;
	
	/**
	 * The last offer that gained focus, read by saveStateToArguments to record its position.
	 */
	private View focusView;
	
	
	
	@Override
	protected void initView(View root, Bundle savedInstanceState) {
		ButterKnife.bind(this,root);
		// A one-span grid set to horizontal lays the offers out as a single scrolling row.
		GridLayoutManager gridlayoutManager = new GridLayoutManager(getHoldingActivity(),
                1);
		gridlayoutManager.setOrientation(GridLayoutManager.HORIZONTAL);
        mRecycleView.setLayoutManager(gridlayoutManager);
        mRecycleView.setFocusable(false);
        mRecycleView.addItemDecoration(new SpacesItemDecoration(
                DensityUtil.getInstance().getXpx(getContext(),R.integer.mEdgeSpace),
                DensityUtil.getInstance().getXpx(getContext(),R.integer.mEdgeSpace)));
	}

	@Override
	protected void initData() {
		loadPresenter = new SplashPresenterImpl(this);
		// Only the price load starts here; the other presenters exist only after onPriceLoaded, so
		// the sold list and every order call depend on that callback.
		loadPresenter.loadPrice(PreferencesUtility.getInstance(getContext()).getSession());	
		mRecycleView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener is never removed and runs on every layout pass; until the adapter
                // has laid out an offer there is no child at index 0, so the check keeps waiting.
                View firstChild = mRecycleView.getLayoutManager().getChildAt(0);
                if (firstChild != null&&isFirstDraw) {
                	firstChild.requestFocus();
                	isFirstDraw = false;
                }
            }
        });
	}

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_vip;
	}

	@Override
	public void showBuyList(List<SoldList> listMeal) {
		// A new adapter is built on every call and replaces the old one, so repeated loads do not
		// duplicate offers.
		VIPAdapter mAdapter = new VIPAdapter();
		for(SoldList sold:listMeal){
			// Only sold lists whose type id matches MENU_VIP add offers, and their buy-info
			// entries are appended in the order the lists arrive.
			if(sold.getTypeId()==EnumMenu.MENU_VIP.getType()){
				mAdapter.addDatas(sold.getSoldBuyInfoList());
			}
		}
		mAdapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener<Pair<Sold,BuyInfo>>() {
			@Override
			public void onItemClick(View view, int position, Pair<Sold,BuyInfo> data) {
				// A logged-in user gets an order created from the session and the offer's lid, and
				// the result returns through showOrder.
				if(PreferencesUtility.getInstance(getHoldingActivity()).checkUserLogin()){
					orderPresenter.createOrder(PreferencesUtility.getInstance(getHoldingActivity()).getSession(),data.second.getLid());
				}else{
					DialogUtils.getInstance(VIPFragment.this.getContext()).showLoginDialog(new ClickListener() {
						@Override
						public void onclick() {
							// The login dialog's action opens the Ali login fragment on the Ali
							// platform and a web login page on any other platform.
							if(Constants.platform.equals(Platconst.platform_ali)){
								addFragment(new ALiLoginFragment());
							}else {
								addFragment(Html5Fragment.newInstance("https://portal.example/inis4.2/login/index.html", false));
							}
						}
					});
				}
			}
		});
		mAdapter.setOnFocusChangeListener(new BaseRecyclerAdapter.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus, int position, Object data) {
				StretchTextView price = (StretchTextView) view.findViewById(R.id.price);
				StretchTextView name = (StretchTextView) view.findViewById(R.id.name);
				StretchTextView ori_price = (StretchTextView) view.findViewById(R.id.ori_price);
				// The focused offer gets white price and name text and an unfocused one the VIP
				// colors. focusView changes only on gaining focus, so it keeps the last focused
				// view.
				if(hasFocus) {
					focusView=view;
					price.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					name.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
					ori_price.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_ori_text_color2));
				}else {
					price.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_text_color));
					name.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_text_color));
					ori_price.setTextColor(ContextCompat.getColor(getContext(), R.color.vip_ori_text_color));	
				}
				ViewUtils.scaleFocus(view,hasFocus);
			}
		});
		mRecycleView.setAdapter(mAdapter);
	}
	
	

	@Override
	public void showOrder(String data, int lid) {
		// The builder gets the order data and lid passed to showOrder together with the session,
		// and pay() starts the payment, which reports back to the listener below.
		new PayUtils.Builder().setContext(getContext()).setActivity(getHoldingActivity())
		.setFragmet(this).setData(data).setLid(lid).setSession(PreferencesUtility.getInstance(getContext()).getSession())
		.setPayListener(new OnPayCallback() {
			
			@Override
			public void onPaySuccess() {
				// After a successful payment the VIP days are fetched again and the purchases
				// refreshed; the VIP result arrives in onVipSuccess or onVipUnOpen.
				vipPresenter.getVip(PreferencesUtility.getInstance(getHoldingActivity()).getSession());
				orderPresenter.updateBuy(PreferencesUtility.getInstance(VIPFragment.this.getContext()).getSession());
			}
			
			@Override
			public void onPayError(String string) {
				MToast.shortToast(string);
			}
		}).build().pay();
	}


	@Override
	public void onVipSuccess(int day) {
		// The remaining VIP days go into the static Constants.vipDay, shared with any code that
		// reads it; onVipUnOpen resets it to 0.
		Constants.vipDay=day;
	}
	
	

	@Override
	public void showActive(Active active) {
		
	}

	@Override
	public void showError(String err) {
		MToast.shortToast(err);
	}
	
	
	@Override
	public void onSubjectSuccess(List<SubjectList> subjectLists) {
	
	}

	@Override
	public void onPriceLoaded() {
		vipPresenter = new VipPresenterImpl(this);
		buyPresenter = new SoldPresenterImpl(this);
		orderPresenter = new OrderPresenterImpl(this);
		buyPresenter.loadSold(PreferencesUtility.getInstance(getContext()).getSession());
	}

	@Override
	public void onVipUnOpen() {
		Constants.vipDay=0;
	}

	@Override
	public void upBuySuccess(List<BuyInfo> data) {
		
		
	}
	
	
	  @Override
	    protected void restoreState() {
	        View itemView = null;
	        // 取得上次保存的参数
	        if (getArguments() != null) {
	            // Missing keys read as 0. For example, a saved ID of 5 with a first visible
	            // position of 3 selects child index 2, because getChildAt counts only the laid-out
	            // children, starting from the first visible one.
	            int id = getArguments().getInt("ID");
	            int firstVisibleItemPosition = getArguments().getInt("firstVisibleItemPosition");
	            itemView = mRecycleView.getLayoutManager().getChildAt(id - firstVisibleItemPosition);
	        }

	        if (itemView != null) {
	            itemView.requestFocus();
	        }
	    }

	    @Override
	    protected void saveStateToArguments() {
	        super.saveStateToArguments();
	        if (getArguments() != null) {
	            // A position is saved only while the focused view is still a direct child of this
	            // list, since getPosition needs a view that this list's layout manager holds.
	            if (focusView != null&&focusView.getParent()==mRecycleView) {
	                RecyclerView ry = (RecyclerView) focusView.getParent();
	                int id = ry.getLayoutManager().getPosition(focusView);
	                GridLayoutManager gridLayoutManager = (GridLayoutManager)ry.getLayoutManager();
	                // Both the adapter position and the first visible position are stored, because
	                // restoreState turns their difference into a child index.
	                int	firstVisibleItemPosition = gridLayoutManager.findFirstVisibleItemPosition();
	                getArguments().putInt("ID", id);
	                getArguments().putInt("firstVisibleItemPosition", firstVisibleItemPosition);
	            }
	        }
	    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 carries a JSON string under payCashResult. If its code matches the expected
		// value the purchases are refreshed; any other code shows its message. A null string, bad
		// JSON or a missing key only prints the stack trace.
		if(requestCode == 1 && data != null){
			String json = data.getStringExtra("payCashResult");
			try {
				JSONObject jsonObject = new JSONObject(json);
				String code = jsonObject.getString("code");
				String message = jsonObject.getString("message");
				
				if(code.equals("N000000")){
	        		orderPresenter.updateBuy(PreferencesUtility.getInstance(getContext()).getSession());
	            }else{
	            	MToast.shortToast(message);
	            }	
			} catch (Exception e) {
				e.printStackTrace();
			}
        }
		
		// Requests 4 and 2 refresh the purchases only when the result is OK and the back extra
		// equals 1.
		if(requestCode == 4 && resultCode == Activity.RESULT_OK){
			int back = data.getExtras().getInt("back");
				if(back == 1){
					orderPresenter.updateBuy(PreferencesUtility.getInstance(VIPFragment.this.getContext()).getSession());
				}
		}
		if(requestCode == 2 && resultCode == Activity.RESULT_OK) {
			int back = data.getExtras().getInt("back");
			if (back == 1) {
				orderPresenter.updateBuy(PreferencesUtility.getInstance(VIPFragment.this.getContext()).getSession());
			}
		}
		if(requestCode==3&&resultCode == Activity.RESULT_OK){
			// Request 3 refreshes the purchases for any nonzero state; a missing state extra reads
			// as 0 and does nothing.
			int state = data.getIntExtra("state", 0);
			if(state!=0){
				orderPresenter.updateBuy(PreferencesUtility.getInstance(VIPFragment.this.getContext()).getSession());
			}	
		}
    }
	
	@Override
	public void onResume() {
		// Only the ipvbst platform sets BstPay.OVER, and it does so before super.onResume runs.
		switch (Constants.platform){
			case "ipvbst":
				BstPay.OVER=true;
				break;

		}
		super.onResume();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
}
