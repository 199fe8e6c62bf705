/*
 * Converts a price in one currency into US dollars on a background thread, using the latest rates
 * from openexchangerates.org with USD as the base. The caller builds the converter with a
 * StoreProduct, the source currency code and a callback, then calls fetchPriceInDollar.
 * doInBackground fetches the rates and divides the price by that currency's rate, and
 * onPostExecute then reports success or failure to the callback on the main thread. A result of
 * zero, which comes from empty input or from any exception while parsing, counts as failure.
 */
package com.obnevex.vizmato.Analytics;

import android.os.AsyncTask;

import com.obnevex.multimedia.utils.TextEncryptHelper;
import com.obnevex.vizmato.InApp.store.StoreProduct;
import com.obnevex.vizmato.YouTubeExplorer.HttpClient;

import org.json.JSONObject;

public class CurrencyConverter extends AsyncTask<Float, Void, Float> {
    private static final String APP_ID = "/HSAbIAvh7GxSrv2wGu6546ju0SFAfaJe3apPmFlYxTh1q0XLgH/jVKJoWcytXfb";
    private static final String BASE_CURRENCY_CODE = "USD";
    private static final String KEY_RATES = "rates";
    private static final String URL = "https://openexchangerates.org/api/latest.json?app_id=%s&base=" + BASE_CURRENCY_CODE;

    private float mOriginalValue;
    private StoreProduct mProduct;
    private IPriceConverterInterface mCallback;
    private String mCurrencyCode;

    public interface IPriceConverterInterface {
        public void onPriceConverted(StoreProduct product, Float originalValue, Float ConvertedValue, String originalCurrencyCode, String convertedCurrencyCode);

        void onPriceConversionFailed(StoreProduct product, Float originalValue, Float ConvertedValue, String originalCurrencyCode, String convertedCurrencyCode);
    }

    public CurrencyConverter(StoreProduct product, String currencyCode, IPriceConverterInterface callback) {
        mCurrencyCode = currencyCode;
        mProduct = product;
        mCallback = callback;
    }

    public void fetchPriceInDollar(float originalPrice) {
        // AsyncTask runs an instance only once, so each price needs a new converter.
        // THREAD_POOL_EXECUTOR lets several conversions run in parallel.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, originalPrice);
    }

    @Override
    protected Float doInBackground(Float... params) {
        if (params.length == 0) {
            return (float) 0;
        }
        mOriginalValue = params[0];

        // The app id goes through TextEncryptHelper.decryptJava before it fills the %s in URL.
        String url = String.format(URL, (TextEncryptHelper.getInstance().decryptJava(APP_ID)));
        String rates = HttpClient.getResponse_1(url);
        try {
            JSONObject jsonObject = new JSONObject(rates);
            String ratesInfo = jsonObject.get(KEY_RATES).toString();
            JSONObject ratesObject = new JSONObject(ratesInfo);
            double conversionRate = ratesObject.getDouble(mCurrencyCode);
            // Rates are units of a currency per dollar, so dividing converts to dollars: 100 at a
            // rate of 80 gives 1.25.
            float convertedPrice = mOriginalValue / ((float) conversionRate);
            return convertedPrice;
        } catch (Exception e) {
            return Float.valueOf(0);
        }
    }

    @Override
    protected void onPostExecute(Float aFloat) {
        try {

            if (aFloat != 0) {
                mCallback.onPriceConverted(mProduct, mOriginalValue, aFloat, mCurrencyCode, BASE_CURRENCY_CODE);
            } else {
                // On failure the callback receives -1 as the converted value, not the 0 that
                // triggered this branch.
                mCallback.onPriceConversionFailed(mProduct, mOriginalValue, (float) -1, mCurrencyCode, BASE_CURRENCY_CODE);
            }
        } catch (Exception ignored) {
        }
    }
}
