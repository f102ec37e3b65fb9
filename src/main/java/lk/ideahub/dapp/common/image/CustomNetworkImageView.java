package lk.ideahub.dapp.common.image;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The floor-plan image view. It is used exactly like Volley's NetworkImageView: setImageUrl(url,
 * imageLoader) loads the image.
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
