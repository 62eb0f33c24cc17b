package app.lut.network;

import app.lut.AppBuildConfig;

import java.util.concurrent.TimeUnit;

import l.L.a_2;
import l.z;

import o.t;
import o.w.a.h_2;

public class RetrofitClient {

    private t retrofit;
    private static RetrofitClient instance;

    private RetrofitClient() {
        a_2 logging = new a_2();
        logging.d(a_2.a_3.NONE);
        // Three 10-second timeouts are set on the client.
        z.b_2 clientBuilder = new z().u()
                .a(new HeaderInterceptor())
                .a(logging)
                .i(10L, TimeUnit.SECONDS)
                .C(10L, TimeUnit.SECONDS)
                .J(10L, TimeUnit.SECONDS)
                .E(true);

        // Paths in LutApi and CreateOrderApi are relative and resolve under API_BASE_URL.
        retrofit = new t.b_2()
                .c(AppBuildConfig.API_BASE_URL)
                .b(JsonConverterFactory.create())
                .a(h_2.d())
                .i(clientBuilder.d())
                .e();
    }

    /**
     * init() must run first; until then instance is null and this throws NullPointerException.
     */
    public static <T> T createService(Class<T> clazz) {
        return instance.createInternal(clazz);
    }

    private <T> T createInternal(Class<T> clazz) {
        return retrofit.g(clazz);
    }

    /**
     * Each call builds a new client and replaces the previous instance.
     */
    public static void init() {
        instance = new RetrofitClient();
    }
}
