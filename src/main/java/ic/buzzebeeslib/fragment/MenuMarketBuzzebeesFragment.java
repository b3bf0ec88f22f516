/*
 * Builds a slide-out menu as a list fragment with nine fixed rows, each picked by a tag from 0 to
 * 8. onCreateView inflates the screen and finds the header, onActivityCreated gives the header its
 * font, and onResume sets the header text and builds a fresh adapter. The adapter inflates one row
 * layout that holds every kind of section and shows just one of them per tag: the point balance
 * for tag 0, a menu label for tags 1 to 7, and the app version for tag 8. The fragment stores
 * itself in the static LibConst.M_MenuMarketBuzzebeesFragment in both onCreate and onResume.
 */
package ic.buzzebeeslib.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ListFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import ic.buzzebeeslib.LibConst;
import ic.buzzebeeslib.LibUserLogin;
import ic.buzzebeeslib.R;
import ic.buzzebeeslib.util.BBUtil;
import ic.buzzebeeslib.util.LanguageSetting;
import ic.buzzebeeslib.util.LogUtil;
import ic.buzzebeeslib.util.OnDestroyView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

public class MenuMarketBuzzebeesFragment extends ListFragment
{
	/**
	 * Log tag for LogUtil calls; holds the fully qualified class name.
	 */
	private String					 TAG = MenuMarketBuzzebeesFragment.class.getName();
	/**
	 * Created in onCreate, so it is bound to the looper of the thread that creates the fragment;
	 * showToast posts its work here.
	 */
	private Handler				 gHandler;
	private TextView				  gTvHeaderMenu;
	private ProgressDialog	  gDialog;
	/**
	 * Public and replaced with a new instance on every onResume, so any outside reference held to
	 * it can become stale.
	 */
	public MenuSlideAdapter			adapter;
	

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		gHandler = new Handler();
		// Publishes this instance through a static field so other library code can reach the
		// current menu fragment.
		LibConst.M_MenuMarketBuzzebeesFragment = this;
	}

	/**
	 * Holds the root view from onCreateView until onDestroyView clears it.
	 */
	private View								mLeak;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflated without a parent, so the root is not attached to the container here; the
		// framework attaches the returned view.
		mLeak = inflater.inflate(R.layout.bz_menu_market_buzzebees, null);
		gTvHeaderMenu = (TextView) mLeak.findViewById(R.id.tvHeaderMenu);
		return mLeak;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);
		// The tag equals the position, because onResume adds items in order with tags 0 to 8.
		SampleItem container = (SampleItem) getListAdapter().getItem(position);
		LogUtil.LogI(TAG, ""+container.tag);
		if(getActivity() == null) return;
	}



	@Override
	public void onResume()
	{
		super.onResume();
		LogUtil.LogI(TAG, "onResume ");
		
		// A detached fragment has no activity, so everything below needs this guard.
		if(getActivity() == null) return;
		
		LibConst.M_MenuMarketBuzzebeesFragment = this;
		// Runs before getString so the header is read after the language setting has been applied
		// to the application context.
		LanguageSetting.SetLanguage(getActivity().getApplicationContext());
		gTvHeaderMenu.setText(getString(R.string.menu_slide_main_header));
		// A new adapter on each resume keeps the list at exactly nine rows instead of adding
		// another nine every time the fragment comes back.
		adapter = new MenuSlideAdapter(getActivity());
		for (int i = 0; i < 9; i++)
		{
			adapter.add(new SampleItem(i));
		}
		setListAdapter(adapter);
		
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);		
		// Read from the app's assets each time the activity is created; the same font file is
		// loaded again in getView.
		Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
		gTvHeaderMenu.setTypeface(font);
	}

	/**
	 * Posts through gHandler so the toast is shown on the handler's thread, whichever thread calls
	 * this; the activity is checked at run time because the fragment may detach between post and
	 * run.
	 */
	private void showToast(final String msg)
	{
		gHandler.post(new Runnable()
		{
			public void run()
			{
				if(getActivity() == null) return;
				Toast toast = Toast.makeText(getActivity(), msg, Toast.LENGTH_LONG);
				toast.show();
			}
		});
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		// Closes the dialog, if one exists, when the fragment leaves the foreground.
		if (gDialog != null) gDialog.dismiss();
	}

	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		
		// Reference unbinding needs the activity, so it is skipped once the fragment is detached;
		// mLeak is cleared in either case.
		if(getActivity() != null)
			OnDestroyView.unbindReferences(this, R.id.layout_main);
		mLeak = null;
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	/**
	 * List item whose only data is the tag that getView switches on.
	 */
	private class SampleItem
	{
		public int tag;

		public SampleItem(int tag)
		{
			super();
			this.tag = tag;
		}
	}

	/**
	 * Caches the subviews of one inflated row so findViewById runs once per row view, not on every
	 * bind.
	 */
	private class ViewHolder
	{
		public RelativeLayout LayoutHeaderMenu;
		public RelativeLayout LayoutMenu;
		public RelativeLayout LayoutPowerBy;
		public RelativeLayout LayoutMenuMyPoint;
		public ImageView	  imgIcon;
		public TextView		tvMenuName;
		public EditText		etSearch;
		public ImageView	  imgIconMyPoint;
		public TextView		tvMyPointCaption;
		public TextView		tvMyPointNumber;
		public TextView		tvHeaderMenuName;
		public TextView		tvVersion;
		public FrameLayout		  LayoutSearch;
	}

	public class MenuSlideAdapter extends ArrayAdapter<SampleItem>
	{
		public MenuSlideAdapter(Context context)
		{
			super(context, 0);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder = null;
			// A recycled view without a tag is treated like no view at all, because its tag is
			// what gets cast to ViewHolder.
			if (convertView == null || convertView.getTag() == null)
			{
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.bz_menu_slide_row, null);
				holder = new ViewHolder();
				holder.LayoutMenu      	= (RelativeLayout) 	convertView.findViewById(R.id.LayoutMenu);
				holder.LayoutHeaderMenu = (RelativeLayout) 	convertView.findViewById(R.id.LayoutHeaderMenu);
				holder.LayoutPowerBy 	= (RelativeLayout) 	convertView.findViewById(R.id.LayoutPowerBy);
				holder.imgIcon        	= (ImageView) 		convertView.findViewById(R.id.imgIcon);
				holder.tvMenuName       = (TextView) 		convertView.findViewById(R.id.tvMenuName);
				holder.tvHeaderMenuName = (TextView) 		convertView.findViewById(R.id.tvHeaderMenuName);
				holder.LayoutSearch    	= (FrameLayout) 	convertView.findViewById(R.id.LayoutSearch);
				holder.etSearch       	= (EditText) 		convertView.findViewById(R.id.etSearch);
				holder.tvVersion        = (TextView) 		convertView.findViewById(R.id.tvVersion);
				holder.LayoutMenuMyPoint= (RelativeLayout) 	convertView.findViewById(R.id.LayoutMenuMyPoint);
				holder.imgIconMyPoint	= (ImageView) 		convertView.findViewById(R.id.imgIconMyPoint);
				holder.tvMyPointCaption = (TextView) 		convertView.findViewById(R.id.tvMyPointCaption);
				holder.tvMyPointNumber  = (TextView) 		convertView.findViewById(R.id.tvMyPointNumber);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			
			final ViewHolder configureHolder = holder;
			
			// The font is loaded again on every bind, whether the row is new or recycled.
			Typeface font = Typeface.createFromAsset(getActivity().getAssets(), "fonts/kit55p.ttf");
			configureHolder.tvMenuName.setTypeface(font);
			configureHolder.tvHeaderMenuName.setTypeface(font);
			configureHolder.etSearch.setTypeface(font);
			configureHolder.tvVersion.setTypeface(font);
			
			final EditText etSearch = holder.etSearch;
			// Replaces the listener on every bind. Any editor action hides the keyboard, but only
			// the search action is reported as handled; an empty search text shows a toast.
			etSearch.setOnEditorActionListener(new EditText.OnEditorActionListener() 
			{
			    public boolean onEditorAction(TextView tvTextView, int actionId, KeyEvent event) 
			    {
			        boolean handled = false;
		        	InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
			        
	            	String txtSearch = tvTextView.getText().toString();
	            	
		            if (actionId == EditorInfo.IME_ACTION_SEARCH) 
		            {
		            	if(txtSearch.equals(""))
		            	{
			            	showToast("Please enter text!");
		            	}
		                handled = true;
		            }
			        return handled;
			    }
			});
			
			
			SampleItem item = getItem(position);
			
			// Every case sets the visibility of all five sections, because a recycled row may
			// still show the sections of another tag.
			switch (item.tag)
			{
				case 0:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.GONE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.VISIBLE);
					
					// The icon is set only while the fragment is attached.
					if(getActivity() != null)
						BBUtil.setImageResource(configureHolder.imgIconMyPoint, R.drawable.bz_menu_icon_points, getActivity().getApplicationContext());
					
					configureHolder.tvMyPointCaption.setText(R.string.menu_slide_main_item_1);
					
					// Groups digits in threes using the default locale's grouping symbol, so
					// 1234567 points shows as 1,234,567 where the separator is a comma.
					NumberFormat formatter = new DecimalFormat("###,###,###");  
					configureHolder.tvMyPointNumber.setText(formatter.format(LibUserLogin.GetPoints(getActivity())));
			
					break;
					
				case 1:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_2);
					break;
					
				case 2:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_3);
					break;
					
				case 3:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_4);
					break;
					
				case 4:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_5);
					break;
					
				case 5:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_6);
					break;
					
				case 6:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText(R.string.menu_slide_main_item_7);
					break;
					
					
				case 7:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.VISIBLE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.GONE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					configureHolder.tvMenuName.setText("");
					break;
					
				// Footer row: shows only the section that holds the version text.
				case 8:
					configureHolder.LayoutHeaderMenu.setVisibility(View.GONE);
					configureHolder.LayoutMenu.setVisibility(View.GONE);
					configureHolder.LayoutSearch.setVisibility(View.GONE);
					configureHolder.LayoutPowerBy.setVisibility(View.VISIBLE);
					configureHolder.LayoutMenuMyPoint.setVisibility(View.GONE);
					try
					{
						// Reads versionName from this app's package info; if this throws, the
						// catch below ignores it and the version text keeps whatever it showed
						// before.
						String versionName  = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0).versionName;
						holder.tvVersion.setText(versionName);
					}
					catch (Exception e)
					{
					}
					break;
			}

			return convertView;
		}
	
	}
}
