package br.com.valsatro.app.api;

import android.content.Context;

import br.com.valsatro.app.R;
import br.com.valsatro.app.ValsaTroApplication;
import br.com.valsatro.app.model.ExerciseLog;
import br.com.valsatro.app.model.Food;
import br.com.valsatro.app.model.FoodLog;
import br.com.valsatro.app.model.MealLog;
import br.com.valsatro.app.model.ModelSyncApi;
import br.com.valsatro.app.model.Profile;
import br.com.valsatro.app.model.WaterLog;
import br.com.valsatro.app.model.WeightLog;
import br.com.valsatro.app.util.InstallReferralHelper;
import br.com.valsatro.app.util.TNUtil;
import com.google.gson.GsonBuilder;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;

import org.orman.mapper.Model;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.nio.charset.Charset;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import okio.BufferedSource;
import okio.Okio;
import retrofit.Endpoint;
import retrofit.ErrorHandler;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;
import retrofit.mime.TypedString;

/**
 * The app's REST client: Retrofit 1 over OkHttp 2, with the same headers as the mvp BaseApi.
 * Every request goes to getBaseUrl(), read again for each request, so a debug host set while
 * the app runs is used at once.
 */
public class ClientAPI {

    /** Told when a model sent through ModelSyncApi got its answer. */
    public interface AfterCallback {
        void onAfterCallback();
    }

    /** Records that the restore brings back and that are sent again while not synced. */
    private static final Class[] OFFLINE_MODELS = {WeightLog.class, Food.class, WaterLog.class,
            ExerciseLog.class, FoodLog.class, MealLog.class};

    private static final OkHttpClient client = createClient();

    private static final ProtocolAPI protocol = createProtocol(ErrorHandler.DEFAULT);

    private static final ProtocolAPI protocolUpThrows = createProtocol(new ErrorHandler() {
        @Override
        public Throwable handleError(RetrofitError cause) {
            return cause.getCause() instanceof SocketTimeoutException ? cause.getCause() : cause;
        }
    });

    public static ProtocolAPI getProtocol() {
        return protocol;
    }

    public static ProtocolAPI getAuthProtocol() {
        return protocol;
    }

    public static ProtocolAPI getSocialProtocol() {
        return protocol;
    }

    public static ProtocolAPI getNutriProtocol() {
        return protocol;
    }

    public static ProtocolAPI getMeetingsProtocol() {
        return protocol;
    }

    /**
     * Same API, but a synchronous call that times out throws SocketTimeoutException instead of
     * RetrofitError, so RestoreService can start over.
     */
    public static ProtocolAPI getProtocolUpThrows() {
        return protocolUpThrows;
    }

    /**
     * The "debug_url" stored in the preferences "locale" by a valsatro://debug/ link, else
     * root_url + api_url. Never ends with "/".
     */
    public static String getBaseUrl() {
        Context context = ValsaTroApplication.context;
        String url = context.getSharedPreferences("locale", Context.MODE_PRIVATE).getString("debug_url", "");
        if (url.isEmpty()) {
            url = context.getString(R.string.root_url) + context.getString(R.string.api_url);
        }
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The server's root: getBaseUrl() without api_url, so root_url unless debug_url is set. */
    public static String getRootUrl() {
        String url = getBaseUrl();
        String api = ValsaTroApplication.context.getString(R.string.api_url);
        return url.endsWith(api) ? url.substring(0, url.length() - api.length()) : url;
    }

    /** The raw body of a Retrofit response, also after Retrofit converted it. */
    public static String responseToString(Response response) {
        return new String(((TypedByteArray) response.getBody()).getBytes(), Charset.forName("UTF-8"));
    }

    /** Blocking GET of a path under the base URL; the body, or null when the request failed. */
    public static String getUrl(String url) {
        try {
            com.squareup.okhttp.Response response = client.newCall(request(url)).execute();
            String body = response.body().string();
            return response.isSuccessful() ? body : null;
        } catch (IOException e) {
            return null;
        }
    }

    public static void getUrl(String url, Callback callback) {
        client.newCall(request(url)).enqueue(callback);
    }

    public static void getUrlNutri(String url, Callback callback) {
        getUrl(url, callback);
    }

    public static void getUrlSocial(String url, Callback callback) {
        getUrl(url, callback);
    }

    /** Sends again each record saved while offline, that is, each one with no sync date yet. */
    public static void syncOfflineBuffer() {
        for (Class type : OFFLINE_MODELS) {
            for (Object record : Model.fetchAll(type)) {
                ModelSyncApi model = (ModelSyncApi) record;
                if (model.syncAt == null) {
                    model.update();
                }
            }
        }
    }

    private static Request request(String url) {
        return new Request.Builder().url(getBaseUrl() + (url.startsWith("/") ? "" : "/") + url).build();
    }

    private static ProtocolAPI createProtocol(ErrorHandler errorHandler) {
        return new RestAdapter.Builder()
                .setEndpoint(new Endpoint() {
                    @Override
                    public String getUrl() {
                        return getBaseUrl();
                    }

                    @Override
                    public String getName() {
                        return "valsatro";
                    }
                })
                .setClient(new BufferingClient())
                .setConverter(new GsonConverter(new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create()))
                .setErrorHandler(errorHandler)
                .build()
                .create(ProtocolAPI.class);
    }

    private static OkHttpClient createClient() {
        OkHttpClient okHttpClient = new OkHttpClient();
        okHttpClient.setConnectTimeout(180, TimeUnit.SECONDS);
        okHttpClient.setWriteTimeout(60, TimeUnit.SECONDS);
        okHttpClient.setReadTimeout(60, TimeUnit.SECONDS);
        okHttpClient.interceptors().add(new Interceptor() {
            @Override
            public com.squareup.okhttp.Response intercept(Chain chain) throws IOException {
                Request.Builder builder = chain.request().newBuilder();
                Profile profile = Profile.getProfile();

                // USER_ID and X-API-KEY go only with a signed-in profile.
                if (profile.apiToken != null) {
                    builder.addHeader("USER_ID", String.valueOf(profile.id));
                    builder.addHeader("X-API-KEY", profile.apiToken);
                }
                builder.addHeader("APP_VERSION", "3312");
                builder.addHeader("APP-VERSION", "3312");
                builder.addHeader("LOCALE", ValsaTroApplication.getLocale());
                builder.addHeader("LANGUAGE", ValsaTroApplication.getLanguage());
                builder.addHeader("COUNTRY", ValsaTroApplication.getCountry());
                builder.addHeader("TZ", TimeZone.getDefault().getID());
                builder.addHeader("REFERRER_ID", InstallReferralHelper.Static.getUserReferralId());
                builder.addHeader("DEVICE_ID", TNUtil.INSTANCE.getDeviceId());
                builder.addHeader("PLATFORM", "Android");
                return chain.proceed(builder.build());
            }
        });
        return okHttpClient;
    }

    /**
     * Keeps each response body in memory, so responseToString can read it after the converter
     * did, and gives a POST without a body an empty one, which OkHttp requires.
     */
    private static class BufferingClient extends OkClient {

        BufferingClient() {
            super(client);
        }

        @Override
        public Response execute(retrofit.client.Request request) throws IOException {
            if (request.getBody() == null && "POST".equals(request.getMethod())) {
                request = new retrofit.client.Request(request.getMethod(), request.getUrl(), request.getHeaders(), new TypedString(""));
            }
            Response response = super.execute(request);
            TypedInput body = response.getBody();
            if (body == null) {
                return response;
            }
            byte[] bytes;
            try (BufferedSource source = Okio.buffer(Okio.source(body.in()))) {
                bytes = source.readByteArray();
            }
            return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                    new TypedByteArray(body.mimeType(), bytes));
        }
    }
}
