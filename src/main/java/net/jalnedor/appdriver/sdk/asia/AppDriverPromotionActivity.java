/*
 * On creation, waits for an ActivityAvailabilityTask and finishes at once if the promotion may not
 * be shown. Otherwise it copies the extras into an AppDriverPromotionLayout, sets that layout as
 * content for a normal wall, or lets it show a click campaign and finishes. The orientation from
 * the extras, or the device's current one, is applied last.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.compress.ActivityAvailabilityTask;
import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

/**
 * The promotion wall's activity: shows an AppDriverPromotionLayout for the media and identifier in
 * its extras, or opens a click campaign in the browser and finishes.
 */
public class AppDriverPromotionActivity extends Activity
{
    private boolean checkAvailability()
    {
        ActivityAvailabilityTask availabilityTask = new ActivityAvailabilityTask( this );
        availabilityTask.execute();
        try
        {
            // Blocks the main thread until the task returns; an interrupt or an exception inside
            // the task counts as unavailable.
            return ( (Boolean) availabilityTask.get() ).booleanValue();
        }
        catch ( InterruptedException e )
        {
            SdkUtils.logInfo( "AppDriverPromotionActivity", "InterruptedException " + e );
        }
        catch ( ExecutionException e )
        {
            SdkUtils.logInfo( "AppDriverPromotionActivity", "ExecutionException " + e );
        }
        return false;
    }

    @Override
    public void onCreate( Bundle savedInstance )
    {
        super.onCreate( savedInstance );
        if ( !checkAvailability() )
        {
            finish();
            return;
        }
        // Requested before setContentView, as the platform requires for window features.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout( this );
        Bundle bundle = getIntent().getExtras();
        String orientation = null;
        if ( bundle != null )
        {
            orientation = bundle.getString( AppDriverFactory.ORIENTATION );
            promotionLayout.setMediaId( bundle.getInt( AppDriverFactory.MEDIA_ID ) );
            if ( bundle.getString( AppDriverFactory.IDENTIFIER ) != null )
            {
                promotionLayout.setIdentifier( bundle.getString( AppDriverFactory.IDENTIFIER ) );
            }
            // Promotion id and click-campaign flag are set only for a nonzero promotion id; a
            // missing key reads as 0 and is skipped.
            if ( bundle.getInt( AppDriverFactory.PROMOTION_ID, 0 ) != 0 )
            {
                promotionLayout.setPromotionId( bundle.getInt( AppDriverFactory.PROMOTION_ID ) );
                promotionLayout.setClickCampaign( bundle.getBoolean( AppDriverFactory.CLICK_PROMOTION, false ) );
            }
            // Price, name and image are read only with an item identifier, defaulting to 0 and
            // empty strings.
            if ( bundle.getString( AppDriverFactory.ITEM_IDENTIFIER ) != null )
            {
                promotionLayout.setItemIdentifier( bundle.getString( AppDriverFactory.ITEM_IDENTIFIER ) );
                promotionLayout.setItemPrice( bundle.getInt( AppDriverFactory.ITEM_PRICE, 0 ) );
                promotionLayout.setItemName( bundle.getString( AppDriverFactory.ITEM_NAME, "" ) );
                promotionLayout.setItemImage( bundle.getString( AppDriverFactory.ITEM_IMAGE, "" ) );
            }
        }
        if ( orientation == null )
        {
            orientation = SdkUtils.getOrientationName( this );
        }
        // A click campaign never becomes the content view; the activity finishes right after
        // showPromotionView, yet the orientation is still applied.
        if ( !promotionLayout.getClickCampaign() )
        {
            setContentView( promotionLayout );
        }
        promotionLayout.showPromotionView();
        if ( promotionLayout.getClickCampaign() )
        {
            finish();
        }
        SdkUtils.setOrientation( this, orientation );
    }
}
