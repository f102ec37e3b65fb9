/*
 * Wraps the Maps support fragment by laying a transparent full-size FrameLayout over its view, so
 * every touch on the map passes through that layer first. On each press and release the layer
 * calls the registered MapTouchListener, then dispatches the event normally so the map still pans
 * and zooms. setListener must be called before the first touch, because the layer calls the
 * listener without a null check.
 */
package lk.ideahub.dapp.module.geofence;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

public class CustomMapView extends SupportMapFragment {

	private MapTouchListener listener;

	public void setListener(MapTouchListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = super.onCreateView(inflater, container, savedInstanceState);
		TouchInterceptLayout frameLayout = new TouchInterceptLayout(getActivity());
		// Transparent background keeps the map visible beneath the overlay.
		frameLayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		((ViewGroup) layout).addView(frameLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		return layout;
	}

	public class TouchInterceptLayout extends FrameLayout {

		public TouchInterceptLayout(Context context) {
			super(context);
		}

		@Override
		public boolean dispatchTouchEvent(MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				listener.onMapTouch();
				break;
			case MotionEvent.ACTION_UP:
				listener.onMapTouch();
				break;
			}
			// Always forwards the event, so the overlay never consumes a touch itself.
			return super.dispatchTouchEvent(event);
		}

	}

	public interface MapTouchListener {
		void onMapTouch();
	}

}
