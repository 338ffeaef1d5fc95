/*
 * Resolves, by reflection through the application context's class loader, the two activity classes
 * that host promotions, and hands out new promotion option objects. The string constants are key
 * names and orientation values for callers. Each lookup logs a ClassNotFoundException and returns
 * null, so callers must check the result before building an Intent from it.
 */
package net.jalnedor.appdriver.sdk.asia;

import android.content.Context;

import net.jalnedor.appdriver.sdk.asia.compress.SdkUtils;

public class AppDriverFactory
{
    public static final String CLICK_PROMOTION     = "CLICK_PROMOTION";
    public static final String CROSS_MEDIA_ID      = "CROSS_MEDIA_ID";
    public static final String IDENTIFIER          = "IDENTIFIER";
    public static final String IS_CROSSWALL        = "IS_CROSSWALL";
    public static final String IS_INTERSTITIAL     = "IS_INTERSTITIAL";
    public static final String ITEM_IDENTIFIER     = "ITEM_IDENTIFIER";
    public static final String ITEM_IMAGE          = "ITEM_IMAGE";
    public static final String ITEM_NAME           = "ITEM_NAME";
    public static final String ITEM_PRICE          = "ITEM_PRICE";
    public static final String LANDSCAPE           = "landscape";
    public static final String MEDIA_ID            = "MEDIA_ID";
    public static final String ORIENTATION         = "ORIENTATION";
    public static final String PORTRAIT            = "portrait";
    public static final String PROMOTION_ID        = "PROMOTION_ID";

    /**
     * Loads and initializes the promotion host activity class by its full name, using the
     * application context's class loader; the result is null when that class cannot be found.
     */
    public static Class getCrossPromotionClass( Context activityContext )
    {
        Context context = activityContext.getApplicationContext();

        Class promotionCls = null;
        try
        {
            promotionCls = Class.forName( "net.jalnedor.appdriver.sdk.asia.compress.PromotionHostActivity", true, context.getClassLoader() );
        }
        catch ( ClassNotFoundException e )
        {
            SdkUtils.logException( "AppDriverFactory", "getPromotionClass", e );
        }

        return promotionCls;
    }

    /**
     * Same lookup as the method above, but for the promotion activity class in this package; a
     * missing class is logged and turns into a null result.
     */
    public static Class getPromotionClass( Context activityContext )
    {
        Context context = activityContext.getApplicationContext();

        Class promotionCls = null;
        try
        {
            promotionCls = Class.forName( "net.jalnedor.appdriver.sdk.asia.AppDriverPromotionActivity", true, context.getClassLoader() );
        }
        catch ( ClassNotFoundException e )
        {
            SdkUtils.logException( "AppDriverFactory", "getPromotionClass", e );
        }

        return promotionCls;
    }

    /**
     * The option class has a package-private constructor, so outside code gets instances here;
     * each call returns a new object whose campaign id starts at 0.
     */
    public static AppDriverPromotionOption getPromotionOptionInstance()
    {
        return new AppDriverPromotionOption();
    }
}
