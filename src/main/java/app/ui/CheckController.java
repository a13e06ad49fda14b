/*
 * Runs one check for the live scanner on the calling thread. The input is parsed into valid
 * numbers and errors, and the valid numbers are submitted as one order. The order's result pages
 * are then polled every three seconds until the server reports done or failed, or the sink is
 * cancelled. running is true for the whole call and cleared in finally, whichever way the call
 * ends.
 */
package app.ui;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Runs one check request off the UI thread (the live scanner's): the lines are checked, sent as a batch,
 * followed until the server is done, and every step is reported to an EventSink. Server errors end in
 * the sink's error callbacks (clear for a refused session, onResult otherwise).
 */
public final class CheckController {
    /**
     * Volatile so that another thread can see whether startCheck is still in progress.
     */
    public volatile boolean running;

    public static String computeSignature(String service, ArrayList<String> imeis, Map<String, String> params) {
        return SyncManager.buildSignature(service, imeis, params);
    }

    /**
     * Maps each validation reason to its ErrorInfo; any reason not listed here becomes
     * UNSUPPORTED.
     */
    public static ErrorInfo toErrorInfo(ImeiError reason) {
        switch (reason) {
            case INVALID_LUHN: return ErrorInfo.INVALID_LUHN;
            case REPEATED_DIGITS: return ErrorInfo.REPEATED_DIGITS;
            case DUPLICATE_IMEI: return ErrorInfo.DUPLICATE_IMEI;
            case INVALID_FORMAT: return ErrorInfo.INVALID_FORMAT;
            case VALUE_TOO_LONG: return ErrorInfo.VALUE_TOO_LONG;
            default: return ErrorInfo.UNSUPPORTED;
        }
    }

    public final void startCheck(Context context, CheckRequest request, EventSink sink) {
        running = true;
        // Stays null until the order is submitted, so the catch blocks pass whatever id exists at
        // the time of failure.
        String orderId = null;
        try {
            ParseResult parsed = DigitScanner.parse((String) request.input, (String) request.format, (String) request.pattern);
            int index = 0;
            // Errors are numbered from 1 in the order the parser returns them.
            for (ValidationIssue issue : (List<ValidationIssue>) parsed.errors) {
                sink.showError(++index, toErrorInfo(issue.reason), issue.value);
            }
            // With no valid number, or when cancelled after the errors were shown, nothing is sent
            // and the sink is simply told the check is complete.
            if (parsed.valid.isEmpty() || sink.isCancelled()) {
                sink.onComplete();
                return;
            }
            PreparedRequest prepared = RequestBuilder.prepare((List) request.fields, (Map) request.values);
            ArrayList<String> imeis = new ArrayList<>();
            // The prepared suffix is appended to every valid number; for example, 356938035643809
            // with suffix X becomes 356938035643809X.
            for (Object imei : parsed.valid) imeis.add(imei + prepared.suffix);
            // A fresh random UUID is the request id on every call, so repeated checks never share
            // an id.
            SubmitResult submitted = UiUtils.submitOrder(context, String.valueOf(request.owner), imeis,
                    prepared.params, UUID.randomUUID().toString());
            if (!submitted.success) {
                sink.onResult(ErrorKind.NONE, submitted.error, null);
                return;
            }
            orderId = submitted.orderId;
            sink.openPage(imeis.size(), orderId, true);
            // Holds the levels already reported. add() returning false skips a row delivered on an
            // earlier page, and a negative level is always skipped.
            HashSet<Integer> seen = new HashSet<>();
            while (!sink.isCancelled()) {
                ParseResult page = UiUtils.fetchPage(context, orderId, seen, 0, 20000);
                ArrayList<CheckResult> rows = new ArrayList<>();
                for (DeviceRecord record : (ArrayList<DeviceRecord>) page.items) {
                    if (record.level < 0 || !seen.add(record.level)) continue;
                    CheckResult row = new CheckResult();
                    row.number = record.title;
                    row.success = record.enabled;
                    row.statusText = record.name;
                    row.details = record.description;
                    row.errorMessage = record.address;
                    row.color = record.typeName;
                    rows.add(row);
                }
                if (!rows.isEmpty()) sink.addItems(rows, null, null);
                // page.value carries the order status. Both done and failed end polling, but only
                // after that page's rows have been delivered.
                if ("done".equals(page.value) || "failed".equals(page.value)) break;
                // An interrupt during this sleep is caught by the generic Exception branch and
                // reported through onResult.
                Thread.sleep(3000L);
            }
            sink.onComplete();
        } catch (LicenseException e) {
            // A licence refusal clears the sink instead of reporting an error.
            sink.clear();
        } catch (LoadException e) {
            sink.onResult(ErrorKind.NONE, e.getMessage(), orderId);
        } catch (Exception e) {
            sink.onResult(ErrorKind.NONE, null, orderId);
        } finally {
            running = false;
        }
    }
}
