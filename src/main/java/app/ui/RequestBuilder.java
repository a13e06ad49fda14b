package app.ui;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Builds the form part of a batch request from the service's field specs and the form values. */
public abstract class RequestBuilder {

    /** Sends the value of every field that is shown (its dependsOn pairs hold) and has a value. */
    public static PreparedRequest prepare(List fields, Map values) {
        LinkedHashMap<String, String> current = new LinkedHashMap<>();
        if (values != null) {
            for (Object key : values.keySet()) current.put(String.valueOf(key), String.valueOf(values.get(key)));
        }
        LinkedHashMap<String, String> params = new LinkedHashMap<>();
        if (fields != null) {
            for (Object item : fields) {
                if (!(item instanceof FieldSpec)) continue;
                FieldSpec spec = (FieldSpec) item;
                String value = current.get(spec.name);
                if (value == null || value.isEmpty() || !VisibilityRules.matches(spec, current)) continue;
                params.put(spec.name, value);
            }
        }
        return new PreparedRequest("", params);
    }
}
