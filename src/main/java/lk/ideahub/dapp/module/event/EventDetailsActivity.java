/*
 * Shows one event passed in the launching intent: onCreate inflates the layout, wires the toolbar,
 * reads the parcelable event, finds the views in initViews and fills them in bindEvent. bindEvent
 * starts an image carousel that a Timer advances through a main-thread Handler, and shows or hides
 * the location, parking, distance, link, call and deals controls from the event's fields. Sharing
 * runs as a chain: a storage permission check, then an Ion download of the last image into a
 * hidden share layout, then that layout drawn to a bitmap, saved as a JPEG and handed to the share
 * helper. Permission answers come back through onRequestPermissionsResult, and the app-indexing
 * client is connected in onStart and ended in onStop.
 */
package lk.ideahub.dapp.module.event;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.ImageLoader;
import com.atlinkcom.mydeals.R;
import com.koushikdutta.ion.Ion;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import lk.ideahub.dapp.common.DappUtils;
import lk.ideahub.dapp.core.AppController;
import lk.ideahub.dapp.module.bean.Deal;
import lk.ideahub.dapp.module.bean.event.Event;
import lk.ideahub.dapp.module.bean.event.EventImage;
import lk.ideahub.dapp.module.bean.event.EventLocation;
import lk.ideahub.dapp.module.deals.Deals;
import lk.ideahub.dapp.module.deals.details.DealListData;
import lk.ideahub.framework.android.common.FontHelper;
import lk.ideahub.framework.android.common.Logger;

	/**
	 * initViews registers this activity as the click listener for the exhibitor, floor plan, call
	 * and deals buttons, so all four land in onClick below.
	 */
	public class EventDetailsActivity extends AppCompatActivity implements View.OnClickListener {

		public static final String TAG = EventDetailsActivity.class.getSimpleName();
		/**
		 * These are static, so the carousel position and page count are shared by every instance
		 * of this activity in the process; showImages resets pageCount but not currentPage.
		 */
		private static int currentPage = 0;
		private static int pageCount = 0;		
		private TextView descriptionText;
		private TextView timeText;
		private TextView locationText;
		private TextView ticketPriceText;
		private TextView eventLinkText;
		private TextView parkingText;
		private Button exhibitorButton;
		private Button floorPlanButton;
		private Button noDealsButton;
		private Button dealsButton;
		private Button callButton;
		private Button callDisabledButton;

		private Event event;
		private ImageLoader imageLoader;
		private ViewPager viewPager;
		private CirclePageIndicator pageIndicator;
		private com.google.android.gms.common.api.GoogleApiClient apiClient;
		private Context context;
		private Timer pageTimer;

		/**
		 * Set by resolveShareImage from the event's last image; it stays null when the event has
		 * no images, and then loadShareImage does nothing.
		 */
		private String shareImagePath; //hold the image path to share
		private LinearLayout shareContainer;
		private ImageView shareImageView;
		private TextView shareCaptionView;
		
		RelativeLayout likeWrapper;
		ImageButton likeButton;
		RelativeLayout commentWrapper;
		ImageButton commentButton;

		private TextView titleText;
		private TextView likeCountText;
		private TextView commentCountText;
		private TextView distanceText;
		private TextView shareText;
		private TextView nameText;	
	    FontHelper fontHelper = new FontHelper();


		//method for share event deatils
		private void shareEvent(final String imagePath){

			// The analytics call has its own try so a tracking failure is only logged and the
			// share still goes ahead; the caption sent is whatever name bindEvent put into
			// nameText.
			try {
	   			Map<String, Object> data = new HashMap<String, Object>();
	   			data.put("Activity", "EventDetails");
	   			data.put("Action", "Share");
	   			data.put("Category", "Voucher");
	   			data.put("VoucherCaption", nameText.getText().toString());
	   			DappUtils.trackEvent(context, "share_event", data);
	    	}
	    	catch(Exception e){
	    		Logger.log("I", "Error send appflyer data");
	    	}

			// imagePath is the JPEG file written by saveShareImage, and the message text comes
			// from getShareMessage.
			DappUtils.shareImage(getShareMessage(),imagePath,context);
		}
		

		private void showImages(ArrayList<EventImage> images) {
			// With a null or empty list nothing happens: the pager gets no adapter, no timer is
			// created and shareImagePath stays null.
			if (images != null && images.size() > 0) {
				
				//set share image when load images
				resolveShareImage(images,event.getUuid());

				//set image to viwe pager
				viewPager.setAdapter(new EventImagePagerAdapter(this, images, event.getUuid(), imageLoader));
				pageIndicator.setViewPager(viewPager);

				final float density = getResources().getDisplayMetrics().density;
				// The radius is 4 dp converted to pixels; at a density of 2.0 each dot has an 8 px
				// radius.
				pageIndicator.setRadius(4 * density);

				// pageCount bounds the auto-advance: with 3 images currentPage goes 0, 1, 2, and
				// on reaching 3 it is reset to 0 before the next move.
				pageCount  = images.size();
				// The Handler is created on the main thread during onCreate, so runnables posted
				// from the Timer's background thread change the page on the UI thread, where the
				// ViewPager must be touched.
				final Handler handler	 = new Handler();
				final Runnable update = new Runnable() {
					@Override
					public void run() {
						if (currentPage == pageCount ) {
							currentPage = 0;
						}
						// Post-increment passes the current index and then advances it, so the
						// first tick after a fresh start shows page 0.
						viewPager.setCurrentItem(currentPage++, true);
					}
				};

				pageTimer = new Timer();
				// The first tick fires after 5000 ms and then every 3000 ms, until onDestroy
				// cancels the timer.
				pageTimer.schedule(new TimerTask() {

					@Override
					public void run() {
						handler.post(update);
					}
				}, 5000, 3000);

				// The listener goes on the indicator rather than the pager because setViewPager
				// above hands page changes to the indicator.
				pageIndicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

		@Override
					public void onPageScrolled(int position, float positionOffset,
							int positionOffsetPixels) {
					}

		@Override
					public void onPageScrollStateChanged(int state) {

					}

					@Override
					public void onPageSelected(int arg0) {
						// Overwrites currentPage with the selected page, whether a swipe or the
						// timer's own setCurrentItem call selected it.
						currentPage = arg0;
					}
				});
			}
		}
        
		//method for set shared image
		private void resolveShareImage(final ArrayList<EventImage> arrayList,String uuidImg){
			try{
				// Uses the last image in the list and passes the event UUID where the pager
				// adapter passes its base URL; any failure is only logged and leaves
				// shareImagePath as it was.
				shareImagePath = DappUtils.buildUploadImageUrlLogged(uuidImg, arrayList.get(arrayList.size() - 1).getImage());
			}
			catch(Exception e){
				Logger.log("I","Error getting image "+e);
			}
		}


		private void bindEvent(final Event event) {

			// The cast assumes getEventImageList returns an ArrayList or null; a different List
			// type would throw ClassCastException here.
			showImages((ArrayList<EventImage>) event.getEventImageList());

			nameText.setText(DappUtils.fixUtf8Encoding(event.getName()));

			String description = event.getDescription();
			// An empty description hides the view instead of leaving a blank line.
			if (DappUtils.isNotEmpty(description)) {
				descriptionText.setVisibility(View.VISIBLE);
				descriptionText.setText(DappUtils.fixUtf8Encoding(description));
			} else {
				descriptionText.setVisibility(View.GONE);
			}

			ticketPriceText.setText(DappUtils.fixUtf8Encoding(event.getTicketDetails()));

			likeCountText.setText(String.valueOf(event.getLikeCount()));
			commentCountText.setText(String.valueOf(event.getCommentCount()));

			final EventLocation location = event.getEventLocation();

			if (location != null) {

				locationText.setText(DappUtils.fixUtf8Encoding(DappUtils.formatEventLocation(location)));

				// The flag is matched case-insensitively, so "Y" and "y" both mean parking is
				// available; when a location exists this value must not be null, or
				// equalsIgnoreCase throws.
				final String pa = location.getIsParkingAvailable();

				String parkingLabel;
				if (pa.equalsIgnoreCase("y")) {
					parkingLabel = DappUtils.fixUtf8Encoding(location.getParkingDescription());
					// A blank parking description falls back to the generic "available" label.
					if (!DappUtils.isNotEmpty(parkingLabel)) {
						parkingLabel = getString(R.string.parking_available);
					}
				} else {
					parkingLabel = getString(R.string.parking_not_available);
				}
				parkingText.setText(parkingLabel);
			} else {
				// Without a location the distance view stays on screen, but its click listener
				// below then does nothing.
				locationText.setVisibility(View.GONE);
				parkingText.setVisibility(View.GONE);
			}


			try {
				int distance = event.getDistance();
				// Only a positive distance is shown; 0, a negative value or an exception while
				// formatting makes the view INVISIBLE, so it still takes its layout space.
				if (distance > 0) {
					String format = DappUtils.formatDistance(String.valueOf(distance));
					distanceText.setVisibility(View.VISIBLE);
					distanceText.setText(format);
				} else {
					distanceText.setVisibility(View.INVISIBLE);
				}

			} catch (Exception e) {
				Log.e(TAG, "error on calculating distance to event", e);
				distanceText.setVisibility(View.INVISIBLE);
			}

			distanceText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (location != null) {
						// Opens the map at the event location's own name and coordinates, captured
						// from bindEvent's final local.
						DappUtils.openMapLocation(EventDetailsActivity.this, location.getName(), location.getLatitude(), location.getLongitude());
					}
				}
			});

			timeText.setText(DappUtils.formatEventDateRange(event));

			final String eventUrl = event.getEventUrl();
			if (DappUtils.isNotEmpty(eventUrl)) {
				eventLinkText.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				eventLinkText.setMovementMethod(LinkMovementMethod.getInstance());
				eventLinkText.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						String intentUrl = eventUrl;
						if (!(intentUrl.startsWith("https://") || intentUrl.startsWith("http://"))) {
							intentUrl = "http://" + eventUrl;
						}
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(intentUrl));
						startActivity(browserIntent);
					}
				});
			} else {
				eventLinkText.setVisibility(View.GONE);
			}
			
			//share function 
			shareText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Sharing always starts with the storage check, because the image has to be
					// written to external storage before it can be shared.
					checkStoragePermission();
				}
			});


	
			
			// Exactly one of the two call buttons is visible; only the enabled one has a click
			// listener, so the disabled one does nothing when tapped.
			if(DappUtils.isNotEmpty(event.getPhoneNumber())){
				callButton.setVisibility(View.VISIBLE);
				callDisabledButton.setVisibility(View.INVISIBLE);
			}
			else{
				callButton.setVisibility(View.INVISIBLE);
				callDisabledButton.setVisibility(View.VISIBLE);
			}
			
			List<Deal> deals = event.getDeals();
			// The same pairing for deals: openEventDeals can only be reached when the event has at
			// least one deal, and it relies on that when it copies getDeals().
			if(deals != null && deals.size() > 0){
				noDealsButton.setVisibility(View.INVISIBLE);
				dealsButton.setVisibility(View.VISIBLE);
			}
			else{
				noDealsButton.setVisibility(View.VISIBLE);
				dealsButton.setVisibility(View.INVISIBLE);
			}

		}

		// share messgae
		private String getShareMessage(){
			// Fixed text attached to every share; it does not change with the event.
			return "Hey, this is one cool app that I love! 500+ deals upto 70% OFF! " +
					"Click www.mobile-deals.example/get-android for android and www.mobile-deals.example/get-ios for IOS to download!";
		}
		
		/**
		 * Must run after setContentView and before bindEvent, since bindEvent uses every view
		 * field found here.
		 */
		private void initViews() {

			titleText = (TextView)findViewById(R.id.title);

			//initialize 
			likeCountText = (TextView) findViewById(R.id.textViewLike);
			commentCountText = (TextView) findViewById(R.id.textViewComment);
			distanceText = (TextView) findViewById(R.id.textViewAway);
			shareText = (TextView) findViewById(R.id.textViewShare);
			
			nameText = (TextView) findViewById(R.id.textViewName);

			descriptionText = (TextView) findViewById(R.id.textViewDescription);
			timeText = (TextView) findViewById(R.id.textViewTime);
			locationText = (TextView) findViewById(R.id.textViewLocation);
			ticketPriceText = (TextView) findViewById(R.id.textViewTicketPrice);
			eventLinkText = (TextView) findViewById(R.id.textViewEventLink);

			parkingText = (TextView) findViewById(R.id.textViewParking);

			exhibitorButton = (Button) findViewById(R.id.buttonExhibitor);
			floorPlanButton = (Button) findViewById(R.id.buttonFloorPlan);
			callButton = (Button) findViewById(R.id.buttonCall);
			callDisabledButton = (Button) findViewById(R.id.buttonCallX);
			dealsButton = (Button) findViewById(R.id.buttonDeals);
			noDealsButton = (Button) findViewById(R.id.buttonDealsX);

			exhibitorButton.setOnClickListener(this);
			floorPlanButton.setOnClickListener(this);
			callButton.setOnClickListener(this);
			dealsButton.setOnClickListener(this);

			//like comment button
			likeWrapper = (RelativeLayout) findViewById(R.id.wrLike);
			likeButton = (ImageButton) findViewById(R.id.imageViewLike);
			commentWrapper = (RelativeLayout) findViewById(R.id.wrComment);
			commentButton = (ImageButton) findViewById(R.id.imageViewComment);
						
		    //apply font
			titleText.setTypeface(this.fontHelper.getRegularTypeface(this));

			likeCountText.setTypeface(this.fontHelper.getBoldTypeface(this));
			commentCountText.setTypeface(this.fontHelper.getBoldTypeface(this));
			distanceText.setTypeface(this.fontHelper.getBoldTypeface(this));
			shareText.setTypeface(this.fontHelper.getBoldTypeface(this));
			nameText.setTypeface(this.fontHelper.getBoldTypeface(this));
			descriptionText.setTypeface(this.fontHelper.getRegularTypeface(this));
			timeText.setTypeface(this.fontHelper.getRegularTypeface(this));
			locationText.setTypeface(this.fontHelper.getRegularTypeface(this));
			ticketPriceText.setTypeface(this.fontHelper.getBoldTypeface(this));
			eventLinkText.setTypeface(this.fontHelper.getRegularTypeface(this));
			parkingText.setTypeface(this.fontHelper.getRegularTypeface(this));
			
			viewPager = (ViewPager) findViewById(R.id.pager);
			pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator);

			// The share layout is drawn into a bitmap by captureShareBitmap; its image and caption
			// are filled in just before that happens.
			shareContainer = (LinearLayout) findViewById(R.id.my_img_share_view);
			shareImageView = (ImageView) findViewById(R.id.img_share_view);
			shareCaptionView = (TextView) findViewById(R.id.tv_share_view);


		}

		private void openEventDeals() {			
			
			ArrayList<Deal> arrayList = new ArrayList<Deal>();
			// getDeals() must not be null here, as addAll would throw; bindEvent shows the deals
			// button only for a non-empty list.
			arrayList.addAll(event.getDeals());

			DealListData list = new DealListData();
			list.setArrayList(arrayList);
			list.setDealCategory("Event Deals");
			list.setListSize(arrayList.size());
			list.setHasMsisdn("false");

			Gson gson = new Gson();
			// The list is passed as a JSON string under "CategoriesDeals", so the Deals screen has
			// to parse it back into the same DealListData shape; hasMsisdn is the string "false",
			// not a boolean.
			String json = gson.toJson(list);
			Intent intent = new Intent(EventDetailsActivity.this, Deals.class);
			intent.putExtra("CategoriesDeals", json);
			startActivity(intent);
			
		}

		@TargetApi(Build.VERSION_CODES.M)
		private void checkCallPermission() {
			// Request code 2 ties the user's answer to the call branch of
			// onRequestPermissionsResult, which dials only if the permission is granted.
			boolean hasCallPermissions = android.support.v4.content.ContextCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED;
			if (!hasCallPermissions) {
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 2);
			} else {
				dialPhone();
			}
		}

		private void dialPhone() {
			try {
				String phoneNumber = event.getPhoneNumber();
				Intent callIntent = new Intent(Intent.ACTION_CALL);
				callIntent.setData(Uri.parse("tel:" + phoneNumber));
				// The permission is checked again right before ACTION_CALL, so without it the call
				// is silently skipped; any other failure is only logged.
				if (android.support.v4.app.ActivityCompat.checkSelfPermission((Context) this, Manifest.permission.CALL_PHONE) == PackageManager.PERMISSION_GRANTED) {
					startActivity(callIntent);
				}
			} catch (Exception e) {
				Log.e(TAG, "permission error", e);
			}
		}


		// share needs the storage permission to save the image first
		private void checkStoragePermission() {
			
			int permissionCheck = android.support.v4.content.ContextCompat.checkSelfPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// If granted, the image is loaded straight away; if not, the request uses code 112,
			// and onRequestPermissionsResult resumes with loadShareImage only when the user grants
			// it.
			boolean gotPermission = permissionCheck == PackageManager.PERMISSION_GRANTED;

			if(gotPermission){
				Logger.log("I", "has permissions");
				loadShareImage();
			}else{
				Logger.log("I", "has no permissions");
				android.support.v4.app.ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 112);
			}
			
		}
		
		private void loadShareImage() { 
			
			Logger.log("I","IMG PATH : "+shareImagePath);
			
			//get, share images, create and share image
			if( shareImagePath!=null && shareImagePath.trim().length()>0 ){
				// A null or blank path, as when the event has no images, ends the share here
				// without telling the user.
				Ion.with(this).load(shareImagePath)
				.withBitmap()
				.asBitmap()
				.setCallback(new com.koushikdutta.async.future.FutureCallback<Bitmap>() {
					@Override
					public void onCompleted(Exception e, Bitmap result) {
						
						// The share goes on only when Ion reports no error and returns a bitmap;
						// either failure is just logged.
						boolean flag = true;
						
						if(e!=null){ flag = false; } 
						if(result==null){ flag = false; } 
						
						if(flag){
							Logger.log("I","Image loaded successfully");
							// Fills the share layout with the event name and the downloaded
							// picture before saveShareImage draws it.
							shareCaptionView.setText(nameText.getText().toString());
							shareImageView.setImageBitmap(result);
							
							saveShareImage();
							
						}
						
						else {
							Logger.log("I","Image loaded error");
						}
					}
				});
			}
			
		}
		
		// save share image
		private void saveShareImage() { 
			
			try {
				// captureShareBitmap returns null on failure; b.compress below then throws, and
				// the outer catch only logs it.
				Bitmap b = captureShareBitmap();
				
				shareImageView.setImageBitmap(b);
				shareCaptionView.setText(nameText.getText().toString());
				
				// Files go in a "dapp" folder at the root of external storage, which is why the
				// share path checks WRITE_EXTERNAL_STORAGE first.
				String dirPath = android.os.Environment.getExternalStorageDirectory().toString() + "/dapp";
				File dir = new File(dirPath);
				
				Logger.log("I",dirPath);
				
				if(!dir.exists()){
					Logger.log("I","Make dir");
					dir.mkdirs();
				}
				else {
					Logger.log("I","Dir is available");
				}
				
				// A random UUID name gives every share a new file, so earlier images are never
				// overwritten and the folder grows with each share.
				String imageName = UUID.randomUUID().toString()+".jpg";
				Logger.log("I","Img name: "+imageName);
				
				File imageFile = new File(dir, imageName);
				FileOutputStream fout = new FileOutputStream(imageFile);
				try {
				
				// Saved as JPEG at quality 90; shareEvent runs only when compress reports success,
				// otherwise a short toast reports the failure.
				boolean isCompleted = b.compress(Bitmap.CompressFormat.JPEG, 90, fout);
				
				String filePath = dirPath+"/"+imageName;
				
				if(isCompleted){
					shareEvent(filePath); //call share event
				}
				else {
					Toast.makeText(context, context.getString(R.string.deal_share_failed), Toast.LENGTH_SHORT).show();
				}
				
				fout.flush();
				} finally {
					// The stream is closed even when compress or shareEvent throws; that exception
					// then reaches the outer catch and is only logged.
					fout.close();
				}
				
				Logger.log("I","Img downloaded");
				
		    } catch (Exception e) {
				Logger.log("I","Error on loading file "+e);
		    }
			
		}
		
		
		public com.google.android.gms.appindexing.Action buildAppIndexAction() {
			// The action is built afresh for both the start call in onStart and the end call in
			// onStop, so both describe the same view action.
			com.google.android.gms.appindexing.Thing object = new com.google.android.gms.appindexing.Thing.Builder()
					.setName("EventDetails Page")
					.setUrl(Uri.parse("http://[ENTER-YOUR-URL-HERE]"))
					.build();
			return new com.google.android.gms.appindexing.Action.Builder("http://schema.org/ViewAction")
					.setObject(object)
					.setActionStatus("http://schema.org/CompletedActionStatus")
					.build();
		}
		
		
		public Bitmap captureShareBitmap() {
			
			Bitmap b = null;
			
			try {
				shareContainer.setDrawingCacheEnabled(true);
				// Measuring with UNSPECIFIED lets the container take its natural size even if it
				// was never laid out on screen, and layout then places it at 0,0 with that size so
				// the drawing cache has content to copy.
				shareContainer.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				shareContainer.layout(0, 0, shareContainer.getMeasuredWidth(), shareContainer.getMeasuredHeight());
				shareContainer.buildDrawingCache(true);
				b = Bitmap.createBitmap(shareContainer.getDrawingCache());
				shareContainer.setDrawingCacheEnabled(false);
		    } catch (Exception e) {
				Logger.log("I","Error get bitmap "+e);
		    }
			
			return b;
			
		}
		

		@Override
		public void onClick(View v) {
			if(v.getId()==R.id.buttonExhibitor){
				
				Intent intent = new Intent(this, ExhibitorsActivity.class);
				// The exhibitor and floor plan screens get the whole event under the same
				// "intent_args_event" key that onCreate reads.
				intent.putExtra("intent_args_event", event);
				startActivity(intent);
				
			}
			else if(v.getId()==R.id.buttonFloorPlan){
				
				Intent intent = new Intent(this, FloorPlanActivity.class);
				intent.putExtra("intent_args_event", event);
				startActivity(intent);
				
			}
			else if(v.getId()==R.id.buttonCall){
				
				checkCallPermission();
				
			}
			else if(v.getId()==R.id.buttonDeals){
				
				openEventDeals();
				
			}
			
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			setContentView(R.layout.activity_event_details);
            // Set before anything else runs; the share, permission and toast code uses this field
            // as its Context.
            context = this;
			// set toolbar
			try{
				
				// A failed toolbar lookup is only logged, so the screen still opens, just without
				// the back icon.
				Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
				//set drawable
				toolbar.setNavigationIcon(android.support.v4.content.ContextCompat.getDrawable(context, R.drawable.ic_arrow_back_white_24dp));
		
				toolbar.setNavigationOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
			}
			catch(Exception te){
				Logger.log("I", "Tool bar error "+te);
			} 
			
			// The event extra has to be present: bindEvent starts by calling getEventImageList on
			// it, and the tracking below reads its name.
			event = getIntent().getParcelableExtra("intent_args_event");
			imageLoader = AppController.getInstance().getImageLoader();

			initViews();
			bindEvent(event);

			// The client is only built here; onStart, which runs after onCreate, connects it.
			apiClient = new com.google.android.gms.common.api.GoogleApiClient.Builder(this).addApi(com.google.android.gms.appindexing.AppIndex.API).build();

			//track event view
			try{
	   			// Analytics failures are logged and never stop the screen from opening.
	   			Map<String, Object> data = new HashMap<String, Object>();
	   			data.put("Activity", "EventDetails");
	   			data.put("Action", "View");
	   			data.put("Category", "Event");
	   			data.put("EventName", event.getName());
	   			DappUtils.trackEvent(context, "View_event_details", data);
	    	}
	    	catch(Exception e){
	    		Logger.log("I", "Error send appflyer data");
	    	}
		}

		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean result;
			switch (item.getItemId()) {
				case android.R.id.home: {
					// The home item goes through onBackPressed, while the toolbar's navigation
					// icon calls finish directly.
					onBackPressed();
					result = true;
					break;
				}
				default: {
					result = super.onOptionsItemSelected(item);
				}
			}
			return result;
		}

		@Override
		public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
			// The call request (code 2) and the storage request (code 112) are handled here.
			// Every other code goes to super.
			if (requestCode == 2) {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					// permission was granted
					dialPhone();
				} else {
					// permission denied
					Toast.makeText(this, R.string.call_permission_not_granted, Toast.LENGTH_SHORT).show();
				}
			} else if (requestCode == 112) {
				// A denied storage request ends the share silently; unlike the call branch, no
				// toast is shown.
				if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					loadShareImage();
				}
			} else {
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			}
		}

		@Override
		public void onStart() {
			super.onStart();
			apiClient.connect();
			// Called straight after connect on the same client, with a newly built but identical
			// action each time.
			com.google.android.gms.appindexing.AppIndex.AppIndexApi.start(apiClient, buildAppIndexAction());
		}

		@Override
		public void onStop() {
			super.onStop();
			// end is called before disconnect so the client is still connected when the view
			// action is closed.
			com.google.android.gms.appindexing.AppIndex.AppIndexApi.end(apiClient, buildAppIndexAction());
			apiClient.disconnect();
		}

		@Override
		protected void onDestroy() {
			// The timer exists only if showImages found images, hence the null check; cancel stops
			// further posts, but a runnable already queued on the handler can still run.
			if (pageTimer != null) {
				pageTimer.cancel();
			}
			super.onDestroy();
		}
	}
