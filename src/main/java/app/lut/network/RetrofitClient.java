/*
 * Process-wide holder of one Retrofit instance, set up with the header interceptor, 10-second
 * timeouts, the JSON converter and the RxJava2 call adapter. init() must run before createService,
 * which otherwise throws NullPointerException on the unset instance. Calling init() again replaces
 * the instance.
 */
package app.lut.network;

import app.lut.AppBuildConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class RetrofitClient {

    private Retrofit retrofit;
    private static RetrofitClient instance;

    private RetrofitClient() {
        HttpLoggingInterceptor logging = new HttpLoggingInterceptor();
        // Level NONE makes the logging interceptor pass requests through without logging.
        logging.setLevel(HttpLoggingInterceptor.Level.NONE);
        OkHttpClient.Builder clientBuilder = new OkHttpClient().newBuilder()
                .addInterceptor(new HeaderInterceptor())
                .addInterceptor(logging)
                .connectTimeout(10L, TimeUnit.SECONDS)
                .readTimeout(10L, TimeUnit.SECONDS)
                .writeTimeout(10L, TimeUnit.SECONDS)
                .retryOnConnectionFailure(true);

        retrofit = new Retrofit.Builder()
                .baseUrl(AppBuildConfig.API_BASE_URL)
                .addConverterFactory(JsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .client(clientBuilder.build())
                .build();
    }

    public static <T> T createService(Class<T> clazz) {
        return instance.createInternal(clazz);
    }

    private <T> T createInternal(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    public static void init() {
        instance = new RetrofitClient();
    }
}
