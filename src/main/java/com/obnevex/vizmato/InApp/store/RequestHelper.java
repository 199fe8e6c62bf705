/*
 * Holds one request that waits for the billing connection. It carries a type code from
 * IRequestType and either a list of product ids (info requests) or one product (purchase and
 * consume requests), depending on the constructor used.
 */
package com.obnevex.vizmato.InApp.store;

import java.util.List;

public class RequestHelper {

   public int mType;
   public List<String> mProductInfo;
    private StoreProduct mProduct;

    public  RequestHelper(int type, List<String> productInfo){

        mProductInfo = productInfo;
        mType = type;
     }

    public StoreProduct getProduct() {
        return mProduct;
    }

    public RequestHelper(int type, StoreProduct product){
          mProduct =product;
          mType = type;
     }


    public interface IRequestType {
         int REQUEST_GET_INFO = 0;
         int REQUEST_PURCHASE_PRODUCT = 1;
         int REQUEST_CONSUME_PRODUCT = 2;
         int REQUEST_GET_INFO_SUB = 3;
   };


}
