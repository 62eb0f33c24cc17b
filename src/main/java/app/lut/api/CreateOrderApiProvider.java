/*
 * Builds a CreateOrderApi through RetrofitClient, which needs RetrofitClient.init() to have run
 * first.
 */
package app.lut.api;

import app.lut.network.RetrofitClient;

public final class CreateOrderApiProvider {

    public static CreateOrderApi getCreateOrderService() {
        return RetrofitClient.createService(CreateOrderApi.class);
    }
}
