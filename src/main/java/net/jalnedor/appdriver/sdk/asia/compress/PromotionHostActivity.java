/*
 * Shows an AppDriverPromotionLayout configured from the launching intent's extras, after a
 * blocking SDK support check. onCreate finishes at once if the check fails. Otherwise it copies
 * the extras into the layout, shows the promotion and applies the chosen orientation. Click
 * campaigns show the promotion without setting it as content, then finish.
 */
package net.jalnedor.appdriver.sdk.asia.compress;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Window;

import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.asia.AppDriverFactory;
import net.jalnedor.appdriver.sdk.asia.AppDriverPromotionLayout;

public final class PromotionHostActivity extends Activity {
    private String orientation = null;
    /**
     * Runs AvailabilityTask and waits on get(), so onCreate blocks until the background check
     * returns. An interruption or an exception inside the task yields false.
     */
    private boolean checkAvailability() {
        AvailabilityTask availabilityTask = new AvailabilityTask(this);
        availabilityTask.execute();
        boolean isAvailable = false;
        try {
            isAvailable = ((Boolean) availabilityTask.get()).booleanValue();
            return isAvailable;
        } catch (InterruptedException e) {
            e.printStackTrace();
            SdkUtils.logInfo("AppDriverCrossPromotionActivity", "InterruptedException " + e);
            return isAvailable;
        } catch (ExecutionException e) {
            e.printStackTrace();
            SdkUtils.logInfo("AppDriverCrossPromotionActivity", "ExecutionException " + e);
            return isAvailable;
        }
    }

    @Override
    public final void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        if (checkAvailability()) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            Bundle bundle = getIntent().getExtras();
            AppDriverPromotionLayout promotionLayout = new AppDriverPromotionLayout(this);
            // Color.alpha(0) is 0, so the background becomes the fully transparent color
            // 0x00000000.
            promotionLayout.setBackgroundColor(Color.alpha(0));
            if (bundle != null) {
                boolean isCrossWall = bundle.getBoolean(AppDriverFactory.IS_CROSSWALL);
                boolean isInterstitial = bundle.getBoolean(AppDriverFactory.IS_INTERSTITIAL);
                this.orientation = bundle.getString(AppDriverFactory.ORIENTATION);
                int crossMediaId = bundle.getInt(AppDriverFactory.CROSS_MEDIA_ID);
                // Without an orientation extra, the activity's current orientation name is used,
                // and setOrientation at the end reapplies it.
                if (this.orientation == null) {
                    this.orientation = SdkUtils.getOrientationName(this);
                }
                promotionLayout.setISOrientationVal(this.orientation);
                // A cross media id of zero, which is also the default for a missing extra, leaves
                // cross promotion off. When both flags are set, cross wall wins over interstitial.
                if (crossMediaId != 0) {
                    promotionLayout.setCrossMediaId(crossMediaId);
                    if (isCrossWall) {
                        promotionLayout.setCrossWall(isCrossWall);
                    } else if (isInterstitial) {
                        promotionLayout.setInterstitial(isInterstitial);
                    }
                }
                // Zero counts as no campaign, so the click flag is applied only together with a
                // non-zero campaign id.
                if (bundle.getInt(AppDriverFactory.PROMOTION_ID, 0) != 0) {
                    promotionLayout.setCampaignId(bundle.getInt(AppDriverFactory.PROMOTION_ID));
                    if (bundle.getBoolean(AppDriverFactory.CLICK_PROMOTION, false)) {
                        promotionLayout.setClickCampaign(bundle.getBoolean(AppDriverFactory.CLICK_PROMOTION));
                    }
                }
                if (bundle.getString(AppDriverFactory.IDENTIFIER) != null) {
                    promotionLayout.setIdentifier(bundle.getString(AppDriverFactory.IDENTIFIER));
                }
                // Item price, name and image are read only when an item identifier is present; a
                // price of 0 is treated as unset.
                if (bundle.getString(AppDriverFactory.ITEM_IDENTIFIER) != null) {
                    promotionLayout.setItemIdentifier(bundle.getString(AppDriverFactory.ITEM_IDENTIFIER));
                    if (bundle.getInt(AppDriverFactory.ITEM_PRICE, 0) != 0) {
                        promotionLayout.setItemPrice(bundle.getInt(AppDriverFactory.ITEM_PRICE));
                    }
                    if (bundle.getString(AppDriverFactory.ITEM_NAME) != null) {
                        promotionLayout.setItemName(bundle.getString(AppDriverFactory.ITEM_NAME));
                    }
                    if (bundle.getString(AppDriverFactory.ITEM_IMAGE) != null) {
                        promotionLayout.setItemImage(bundle.getString(AppDriverFactory.ITEM_IMAGE));
                    }
                }
            }
            // For a click campaign the layout is never set as content; showPromotionView still
            // runs, and the activity then finishes.
            if (!promotionLayout.getClickCampaign()) {
                setContentView(promotionLayout);
            }
            promotionLayout.showPromotionView();
            if (promotionLayout.getClickCampaign()) {
                finish();
            }
            SdkUtils.setOrientation(this, this.orientation);
            return;
        }
        finish();
    }
}
