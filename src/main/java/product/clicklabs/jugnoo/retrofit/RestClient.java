/*
 * Two lazy singletons share one setup. On its first call, each getter builds its RestAdapter with
 * the server URL from Config and a BufferingClient, and from then on returns the same proxy.
 * BufferingClient wraps a UrlConnectionClient and replaces any streamed body with the bytes it
 * read.
 */
package product.clicklabs.jugnoo.retrofit;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import product.clicklabs.jugnoo.config.Config;
import retrofit.RestAdapter;
import retrofit.client.Client;
import retrofit.client.Request;
import retrofit.client.Response;
import retrofit.client.UrlConnectionClient;
import retrofit.mime.TypedByteArray;
import retrofit.mime.TypedInput;

/**
 * Builds the Retrofit clients of the app server once, at the address Config gives. Answers are
 * read whole, so the screens can read a body again as TypedByteArray after it was converted.
 */
public class RestClient {

    /**
     * Null until the first getApiService call. Because it is built only once, a later change of
     * the server URL in Config is not seen.
     */
    private static ApiService apiService;

    public static ApiService getApiService() {
        if (apiService == null) {
            apiService = new RestAdapter.Builder()
                    .setEndpoint(Config.getServerUrl())
                    .setClient(new BufferingClient())
                    .build()
                    .create(ApiService.class);
        }
        return apiService;
    }

    private static class BufferingClient implements Client {
        /**
         * Does the actual network work; BufferingClient only post-processes its answers.
         */
        private final Client client = new UrlConnectionClient();

        @Override
        public Response execute(Request request) throws IOException {
            Response response = client.execute(request);
            TypedInput body = response.getBody();
            // A missing body, or one already held in memory, passes through unchanged.
            if (body == null || body instanceof TypedByteArray) {
                return response;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // try-with-resources closes the stream even when a read throws; the IOException then
            // goes on to Retrofit.
            try (InputStream in = body.in()) {
                byte[] buffer = new byte[4096];
                // Reads up to 4096 bytes at a time until read stops returning bytes, which is -1
                // at the end of the stream.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    bytes.write(buffer, 0, n);
                }
            }
            // Keeps the same URL, status, reason and headers. The body becomes a TypedByteArray of
            // the same mime type, which can be read any number of times.
            return new Response(response.getUrl(), response.getStatus(), response.getReason(), response.getHeaders(),
                    new TypedByteArray(body.mimeType(), bytes.toByteArray()));
        }
    }

    /** The same app server service, under the name the home dialogs use. */
    public static ApiService getApi() {
        return getApiService();
    }

    private static BranchApiService branchApiService;

    /**
     * The link service of the driver referral. Its own servers can't be reached here, so it is
     * asked at the app's server address, as the stand-in's other services are.
     */
    public static BranchApiService getBranchApiService() {
        if (branchApiService == null) {
            // Same setup as getApiService, but with its own adapter and client, so the two
            // services are built and cached separately.
            branchApiService = new RestAdapter.Builder()
                    .setEndpoint(Config.getServerUrl())
                    .setClient(new BufferingClient())
                    .build()
                    .create(BranchApiService.class);
        }
        return branchApiService;
    }
}
