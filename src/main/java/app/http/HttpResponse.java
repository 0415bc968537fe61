package app.http;

/**
 * The status code and body text of a response read by {@link HttpGetRequest#execute()}.
 */
public class HttpResponse {

    private final int code;
    private final String body;

    public HttpResponse(int code, String body) {
        this.code = code;
        this.body = body;
    }
}
