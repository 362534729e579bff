/*
 * Lazily creates one shared JeppApi and one shared Gson and keeps them in static fields. getApi
 * builds the Retrofit client on its first call from baseUrl and getGson, so the same Gson rules
 * govern request bodies, replies and the error bodies that FormErrorResponse parses.
 */
package nl.sollerex.jepp.api;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.logging.HttpLoggingInterceptor;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

public class JeppApiProvider {
    private static JeppApi api;
    private static Gson gson;

    public static JeppApi getApi() {
        if (api == null) {
            HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
            // At level NONE the logging interceptor stays attached but logs nothing; raising the
            // level turns request logging on.
            interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            OkHttpClient client = new OkHttpClient();
            client.interceptors().add(interceptor);
            api = new Retrofit.Builder()
                    .baseUrl(baseUrl())
                    .addConverterFactory(GsonConverterFactory.create(getGson()))
                    .client(client)
                    .build()
                    .create(JeppApi.class);
        }

        return api;
    }

    /**
     * The server's address: the system property nl.sollerex.jepp.api_url where it is set (a
     * server on this machine), else the app's server.
     */
    public static String baseUrl() {
        return System.getProperty("nl.sollerex.jepp.api_url", "https://api.service.example");
    }

    public static Gson getGson() {
        if (gson == null) {
            // Underscore naming maps fields such as authToken to auth_token in JSON, and only
            // @Expose fields are read or written, which is why every response field carries
            // @Expose.
            gson = new GsonBuilder()
                    .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .excludeFieldsWithoutExposeAnnotation()
                    .create();
        }

        return gson;
    }
}
