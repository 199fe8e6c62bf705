/*
 * Turns the English store titles "6 months", "1 year" and "Lifetime", matched ignoring case, into
 * localized string resources. Any other title, a null title, or a failed resource lookup returns
 * the input unchanged.
 */
package purchase.dialog.ui;

import android.content.Context;

import com.obnevex.vizmato.R;

public class ProductTitleLocalizer
{
    public static String localize(Context context, String productTitle)
    {
        try
        {
            if( "6 months".equalsIgnoreCase(productTitle) )
                return context.getResources().getString(R.string.six_month);
            if( "1 year".equalsIgnoreCase(productTitle) )
                return context.getResources().getString(R.string.one_year);
            if( "Lifetime".equalsIgnoreCase(productTitle) )
                return context.getResources().getString(R.string.lifetime);
        }
        catch (Exception e)
        {

        }

        return productTitle;
    }
}
