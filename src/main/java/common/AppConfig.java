package common;

public class AppConfig {
    /** The site's address; the site can't be had here, so it points at this machine. */
    public static final String BASE_URL = "http://localhost:8080";

    /** PEM of the site's pinned certificate; empty when none is pinned. */
    public static final String PINNED_CERT = "";
}
