package com.mitario.baseapp.util;

import com.android.billingclient.api.ProductDetails;
import com.mitario.baseapp.api.GameSettings;
import com.mitario.baseapp.api.requests.ResponseOrError;

import java.util.List;

/**
 * Callback interfaces shared by the requests, the billing queries and the results windows.
 */
public class Listeners {

    public interface OnDataReceived {
        void onInfoUpdated(ResponseOrError<?> responseOrError);
    }

    public interface OnFinishPruductsQuery {
        void onFinish(List<ProductDetails> productDetailsList);
    }

    public interface OnUpdateGame {
        void onGameUpdated(GameSettings gameSettings);
    }
}
