/*
 * Shows the dashboard screen and, the first time it resumes, a swipeable tutorial overlay on top
 * of it. onCreate puts a DashboardFragmentNew into the fragment container, passing along the
 * launching intent's extras. onResume checks a stored flag from LibUserLogin and, if it is not set
 * yet, sets it and calls qtMarketBzbs. qtMarketBzbs makes the overlay visible, builds a row of
 * indicator dots and fills a ViewPager through QTPagerAdapter. The pager has the tutorial images
 * plus one trailing blank page, and selecting that blank page hides the overlay.
 */
package ic.buzzebeeslib.activity;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import ic.buzzebeeslib.R;

public class DashboardActivity extends FragmentActivity  {

	/**
	 * Drawable ids of the tutorial images, filled by qtMarketBzbs. The page listener uses its
	 * length to spot the trailing blank page.
	 */
	Integer[] arrImg;	
    private RelativeLayout contentQT;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.bz_dashboard_activity);
		if (findViewById(R.id.fragment_container) != null) {
			// The fragment is added only on a fresh start, because after a recreation the fragment
			// manager restores the fragment it already had.
			if (savedInstanceState == null) {
				DashboardFragmentNew firstFragment = new DashboardFragmentNew();
				firstFragment.setArguments(getIntent().getExtras());
				getSupportFragmentManager().beginTransaction()
                        .add(R.id.fragment_container, firstFragment).commit();
			}
		}
	}
	
	@Override
	public void onResume() {
	    super.onResume();

	    if(!ic.buzzebeeslib.LibUserLogin.GetIsPlayMarketBzBsTutorial(getApplicationContext())){
	    	// The flag is stored before the overlay is shown, so the tutorial appears only once,
	    	// even if the user leaves partway through.
	    	ic.buzzebeeslib.LibUserLogin.SetIsPlayMarketBzBsTutorial(getApplicationContext(),true);
	    	qtMarketBzbs();
	    	
	    }
	}
	

	
	private void qtMarketBzbs() {
		
        contentQT = (RelativeLayout)findViewById(R.id.contentQT); 
        contentQT.setVisibility(View.VISIBLE);
        // Setting a listener, even a null one, makes the overlay clickable, so taps on it do not
        // reach the dashboard underneath.
        contentQT.setOnClickListener(null);

		final LinearLayout linCircle = (LinearLayout)findViewById(R.id.linCircle);
	    // Each dot is 10dp square with a 3dp margin on every side, converted to pixels for the
	    // current screen density.
	    final LinearLayout.LayoutParams params_circle = new LinearLayout.LayoutParams(GetPixelFromDips(10),GetPixelFromDips(10));
	    params_circle.setMargins(GetPixelFromDips(3),GetPixelFromDips(3),GetPixelFromDips(3),GetPixelFromDips(3));
	      
	    int numPage = 4;	
	    arrImg = new Integer[numPage];

	    for(int i=0;i<numPage;i++){
	    	// Looks up drawables qt_bzbs1 to qt_bzbs4 by name. getIdentifier returns 0 when no
	    	// drawable has that name.
	    	int ResID = this.getResources().getIdentifier("qt_bzbs"+(i+1),"drawable",this.getPackageName());
	    	arrImg[i] = ResID;
	    }
	      
	     // One more dot than there are images, matching the adapter's count, which includes the
	     // blank closing page.
	     final ImageView[] imgCircle = new ImageView[arrImg.length+1];
	     for(int i=0; i<imgCircle.length; i++){
	    	 imgCircle[i] = new ImageView(getApplicationContext());
	    	 imgCircle[i].setLayoutParams(params_circle);   	 
	    	 if(i==0){
	    		 imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
	    	 }else{
	    		 imgCircle[i].setImageResource(R.drawable.rounded_circle); 
	    	 }
	         linCircle.addView(imgCircle[i]);
	    }
      
	    ViewPager QuickTutorial = (ViewPager)findViewById(R.id.vpQT);
	    // ViewPager raises values below one to one, so neighbouring pages are still built ahead of
	    // time.
	    QuickTutorial.setOffscreenPageLimit(0);
	    QuickTutorial.setAdapter(new QTPagerAdapter(arrImg));
	    // register page change listener
	    QuickTutorial.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int arg0) {	
            }
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {	
            }
            @Override
            public void onPageSelected(int position) {
                // Position equal to the image count is the blank last page (index 4 with four
                // images), and reaching it dismisses the overlay.
                if(position==arrImg.length){
            	  contentQT.setVisibility(View.GONE);
                }
                for(int i=0; i<arrImg.length; i++){
                    if(i == position){
                   	 imgCircle[i].setImageResource(R.drawable.rounded_circle_selected);
                    }else{
                   	 imgCircle[i].setImageResource(R.drawable.rounded_circle); 
                    }
                }
            }
	    });
    }
    
    /**
     * Converts dp to pixels and rounds to the nearest pixel. For example, 10dp at density 1.5
     * gives 10*1.5+0.5 = 15.5, which truncates to 15.
     */
    public int GetPixelFromDips(float pixels) {
        // Get the screen's density scale
        final float scale = getResources().getDisplayMetrics().density;
        // Convert the dps to pixels, based on density scale
        return (int) (pixels * scale + 0.5f);
    }
    
    private class QTPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private Integer[] arrImg;

        QTPagerAdapter(Integer[] arrImg) {
            inflater = getLayoutInflater();
            this.arrImg = arrImg;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View)object);
        }

        @Override
        public void finishUpdate(View container) {
        }

        @Override
        public int getCount() {
            // Reports one page beyond the images. That extra page is the empty one used to close
            // the tutorial.
            return arrImg.length+1;
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            View imageLayout = inflater.inflate(R.layout.qt_content, view, false);
            ImageView imgGiftWelcome = (ImageView)imageLayout.findViewById(R.id.imgGiftWelcome);
            imgGiftWelcome.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // Image pages show their drawable. The extra last page hides the image, so it is
            // blank.
            if(position<arrImg.length){
            	imgGiftWelcome.setVisibility(View.VISIBLE);
                imgGiftWelcome.setImageResource(arrImg[position]);
            }else{
            	imgGiftWelcome.setVisibility(View.GONE);
            }
            ((ViewPager) view).addView(imageLayout, 0);
            return imageLayout;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void startUpdate(View container) {
        }
    }

	
	
}
