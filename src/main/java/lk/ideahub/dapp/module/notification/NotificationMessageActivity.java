/*
 * Shows one notification caption with an optional image over the lock screen, and records the
 * message as closed. onCreate reads CAPTION, IMG and UUID from the intent extras, sets the text,
 * and lets loadImage build the image URL or hide the view; with no extras, it finishes at once.
 * updateMessageStatus writes OFF through DbHelper.replaceMessageStatus in its own transaction. It
 * runs from both finishActivity and onPause, so closing with the button writes the status twice.
 */
package lk.ideahub.dapp.module.notification;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.atlinkcom.mydeals.R;

import lk.ideahub.dapp.core.AppController;
import lk.ideahub.framework.android.common.Logger;
import lk.ideahub.framework.android.model.DbHelper;

public class NotificationMessageActivity extends Activity {
  private Context context;
  private NetworkImageView image;

  void finishActivity() {
    try {
      updateMessageStatus();
      Logger.log( "I", "Finish activity" );
      NotificationMessageActivity.this.finish();
    } catch( Exception error ) {
      Logger.log( "I", "Error finish activity:" + error.toString() );
    }
  }

  /**
   * Builds the URL as the fixed upload base, then uuid, a slash and url; for example, uuid abc and
   * url x.png give the base followed by abc/x.png. If either part is null, the image view is
   * hidden instead of being left empty.
   */
  void loadImage( String uuid, String url ) {
    try {
      if( uuid != null && url != null ) {
        String finalUrl = "http://deals-cdn.example/images/upload/" + uuid + "/" + url;

        Logger.log( "I", "Image Url " + finalUrl );

        ImageLoader image_loader = AppController.getInstance().getImageLoader();
        image.setImageUrl( finalUrl, image_loader );
      } else {
        image.setVisibility( View.GONE );
      }
    } catch( Exception error ) {
      Logger.log( "I", "Load deal/voucher image fails: " + error.toString() );
    }
  }

  void updateMessageStatus() {
    DbHelper dbHelper = new DbHelper( context );
    SQLiteDatabase db = dbHelper.beginTransaction();

    try {
      dbHelper.replaceMessageStatus( db, "OFF" );
      dbHelper.markTransactionSuccessful( db );
    } catch( Exception error ) {
      Logger.log( "E", "Update message status error " + error.toString() );
    } finally {
      if( db != null ) {
        dbHelper.endTransaction( db );
      }
    }
  }

  @Override
  protected void onCreate( Bundle savedInstanceState ) {
    super.onCreate( savedInstanceState );
    requestWindowFeature( Window.FEATURE_NO_TITLE );
    Window window = getWindow();
    // Together these flags wake the screen, keep it on, and show the activity above the keyguard,
    // so the message appears even while the device is locked.
    window.addFlags( WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD );
    window.addFlags( WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON );
    window.addFlags( WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON );
    window.addFlags( WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED );

    setContentView( R.layout.activity_notification_msg );

    context = this;

    ImageButton imgBtn = ( ImageButton ) findViewById( R.id.imgBtn );
    image = ( NetworkImageView ) findViewById( R.id.img_notification );
    TextView msgView = ( TextView ) findViewById( R.id.tv_msg );

    try {
      Bundle extras = this.getIntent().getExtras();
      if( extras != null ) {
        String msg = extras.getString( "CAPTION" );
        String url = extras.getString( "IMG" );
        String uuid = extras.getString( "UUID" );

        msgView.setText( msg );
        loadImage( uuid, url );
      } else {
        // With no extras there is nothing to display, so the status is written and the activity
        // closes straight away.
        finishActivity();
      }
    } catch( Exception error ) {
      Logger.log( "IB", "Message activity error " + error.toString() );
    }

    imgBtn.setOnClickListener( new View.OnClickListener() {
      @Override
      public void onClick( View arg0 ) {
        finishActivity();
      }
    } );

  }

  @Override
  protected void onPause() {
    super.onPause();
    Logger.log( "I", "pause--->>>>: " );
    // Runs on every pause, including the one that follows finish, so the OFF status is written
    // however the screen is left.
    updateMessageStatus();
  }
}
