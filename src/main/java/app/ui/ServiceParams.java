package app.ui;

import java.util.ArrayList;

// A cached service as the scanner, history and check screens read it (filled by UiHelper from the services cache).
public final class ServiceParams {
    public String title;                          // service id
    public String description;                    // display name
    public ArrayList headers = new ArrayList();   // the check form's fields (ServiceItem)
    public Integer timeoutMillis;                 // silver price, null when unknown
    public Integer maxAgeSeconds;                 // gold price, null when unknown
    public boolean verbose;                       // verbose && debug: the service list opens the live scanner
    public boolean debug;
}
