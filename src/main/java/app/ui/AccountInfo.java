package app.ui;

// What the sign-in request sends: the typed username and password, whether to remember them, the app version.
public final class AccountInfo {
    public final String username;
    public final String password;
    public final boolean remember;
    public final String version;

    public AccountInfo(String username, String password, boolean remember, String version) {
        this.username = username;
        this.password = password;
        this.remember = remember;
        this.version = version;
    }
}
