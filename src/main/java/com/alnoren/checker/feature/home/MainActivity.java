/*
 * Runs the checker's main screen. On creation it sends users without a stored id to login;
 * otherwise it wires the header, drawer, scan and import buttons and the announcement ticker,
 * applies the cached remote config and refetches it in the background, restores either the
 * services home or a fragment, and shows at most one startup prompt. Navigation switches between
 * the scrolling services home and a fragment container, and currentFragmentTag records which one
 * is showing; the tag survives recreation and is read by back press and resume. The mode from
 * LicenseState.load drives the subscription bar, the panel's locked flag and the alert dialogs.
 * Shared files, scanner results and picked files end up in imeiInput or in the open
 * ImeiCheckFragment's export state.
 */
package com.alnoren.checker.feature.home;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alnoren.checker.R;
import com.alnoren.checker.feature.scanner.ScannerActivity;

import java.util.ArrayList;

import org.json.JSONObject;

import app.ui.AccountNavigationTask;
import app.ui.ActionTask;
import app.ui.CameraPermissionHelper;
import app.ui.ActivityAction;
import app.ui.BackgroundTask;
import app.ui.BaseActivity;
import app.ui.DrawerClickListener;
import app.ui.CardDialog;
import app.ui.SingleTargetClickListener;
import app.ui.CountedResult;
import app.ui.DialogClickAction;
import app.ui.DialogClickHandler;
import app.ui.CheckScreenTask;
import app.ui.EmptyTask;
import app.ui.PendingRequest;
import app.ui.EmailReminderHandler;
import app.ui.CheckRequestTask;
import app.ui.DispatchTask;
import app.ui.EmailDialogs;
import app.ui.ExportController;
import app.ui.FileImporter;
import app.ui.ImeiCheckFragment;
import app.ui.KeyboardVisibilityListener;
import app.ui.LicenseState;
import app.ui.MenuActionTask;
import app.ui.Mode;
import app.ui.OrdersFragment;
import app.ui.PermissionHelper;
import app.ui.PrefReader;
import app.ui.PrefsConfig;
import app.ui.PrefsStore;
import app.ui.QrDecoder;
import app.ui.RemoteConfigLoader;
import app.ui.CheckRunState;
import app.ui.ResultExplanations;
import app.ui.RunnableTask;
import app.ui.ScrollingLabel;
import app.ui.SecurePrefs;
import app.ui.ServiceConfigData;
import app.ui.ServiceListPanel;
import app.ui.ServiceParams;
import app.ui.StringDecryptor;
import app.ui.UiHelper;

/**
 * Activity holding the views and controllers that its own methods share; view fields may stay null
 * when the layout lacks an id, so every use checks them first.
 */
public class MainActivity extends BaseActivity
{
    public EditText     imeiInput;
    public TextView     imeiCostText;
    public FrameLayout  fragmentContainer;
    public View         servicesPanel;
    public View         mainScroll;
    public View         imeiInputRow;

    /**
     * Permission and result handling cast permissionHelper.activity back to MainActivity, so that
     * code relies on the helper keeping the instance passed here.
     */
    public final CameraPermissionHelper permissionHelper = new CameraPermissionHelper(this);
    public ScrollingLabel       announcementsController;
    public ServiceListPanel    servicesManager;

    /**
     * Drives the side drawer; its mirrored flag is what onBackPressed checks before any other back
     * handling.
     */
    public QrDecoder   drawerController;

    public TextView     userNameText;
    public TextView     creditText;
    public TextView     expireText;

    public View         cardsHeader;
    public TextView     silverCardText;
    public TextView     goldCardText;

    /**
     * "services" means the scrolling home is visible; any other value means fragmentContainer is
     * showing. The value is saved across recreation and read by onBackPressed and onResume.
     */
    public String currentFragmentTag = "services";
    public static int zeroValue;
    public boolean syncStarted;
    public ServiceParams pendingSession;
    public TextView subscriptionBar;

    /**
     * Re-reads the stored profile into the header, which also re-evaluates the subscription bar
     * and panel lock.
     */
    @Override
    public final void onReady()
    {
        refreshUserInfo();
    }

    /**
     * Step order matters here: views must be bound before refreshUserInfo, the home-or-fragment
     * choice must come before the service panel is built, and updateSubscriptionBar runs again
     * once the panel exists so its lock flag can be applied.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Without a stored id the layout is never inflated, so the early return keeps every
        // view-dependent step from running. A file shared while logged out is not kept: the user
        // gets a toast and is sent to login.
        if (!PrefsStore.hasStoredId(this))
        {
            Intent loginIntent = getIntent();
            if (loginIntent != null)
            {
                String action = loginIntent.getAction();
                if (Intent.ACTION_SEND.equals(action) || Intent.ACTION_SEND_MULTIPLE.equals(action))
                {
                    android.widget.Toast.makeText(this, getString(R.string.share_login_required),
                        android.widget.Toast.LENGTH_LONG).show();
                }
            }

            redirectToLogin();
            return;
        }

        setContentView(R.layout.activity_main);

        imeiInput         = findViewById(R.id.etMainImei);
        imeiCostText      = findViewById(R.id.tvImeiCost);
        fragmentContainer = findViewById(R.id.fragmentContainer);

        servicesPanel = findViewById(R.id.panelServices);
        mainScroll    = findViewById(R.id.scrollMain);
        imeiInputRow  = findViewById(R.id.imeiInputRow);

        userNameText = findViewById(R.id.tvUserName);
        creditText   = findViewById(R.id.tvUserCredit);
        expireText   = findViewById(R.id.tvUserExpire);

        cardsHeader       = findViewById(R.id.cardsHeader);
        silverCardText    = findViewById(R.id.tvCardSilver);
        goldCardText      = findViewById(R.id.tvCardGold);

        subscriptionBar = findViewById(R.id.tvSubscriptionBar);
        // DrawerClickListener picks its action from the integer. This activity uses 0 for Excel
        // import, 1 for scan, 2 for the menu button and 3 for the subscription bar.
        if (subscriptionBar != null) subscriptionBar.setOnClickListener(new DrawerClickListener(this, 3));

        FrameLayout announcementsLayout = findViewById(R.id.layoutAnnouncements);
        TextView    announcementsText   = findViewById(R.id.tvAnnouncementText);
        announcementsController = new ScrollingLabel(this, announcementsLayout, announcementsText);

        // OnGlobalLayoutListener runs on every layout pass of the content root and gets both the
        // ticker controller and that root.
        View root = findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(
            new KeyboardVisibilityListener(announcementsController, root));

        View drawerLayout = findViewById(R.id.drawerLayout);
        drawerController = new QrDecoder(this,
            drawerLayout, findViewById(R.id.drawerOverlay));
        if (drawerLayout != null)
        {
            TextView drawerNameText = drawerLayout.findViewById(R.id.tvDrawerName);
            if (drawerNameText != null) drawerNameText.setText(PrefsStore.getStoredOrDefault(this));
            // cachedFormat is cast to a View here and used as the click target for the drawer
            // menu, with action 4 on the controller.
            View drawerMenuView = (View) drawerController.cachedFormat;
            if (drawerMenuView != null) drawerMenuView.setOnClickListener(new SingleTargetClickListener(drawerController, 4));
            // Menu entries 0–4 go to the drawer controller. Logout instead uses ActivityAction
            // with this activity, so the activity carries out that action itself.
            drawerController.bindClick(R.id.btnDrawerAccount,
                new MenuActionTask(drawerController, 0));
            drawerController.bindClick(R.id.btnDrawerHistory,
                new MenuActionTask(drawerController, 1));
            drawerController.bindClick(R.id.btnDrawerOrders,
                new MenuActionTask(drawerController, 2));
            drawerController.bindClick(R.id.btnDrawerSupport,
                new MenuActionTask(drawerController, 3));
            drawerController.bindClick(R.id.btnDrawerLogout,
                new ActivityAction(this, 4));
            drawerController.bindClick(R.id.btnDrawerLanguage,
                new MenuActionTask(drawerController, 4));
        }
        View menuButton = findViewById(R.id.btnDrawerMenu);
        if (menuButton != null) menuButton.setOnClickListener(new DrawerClickListener(this, 2));

        Button scanButton = findViewById(R.id.btnMainScan);
        Button importExcelButton = findViewById(R.id.btnMainImportExcel);

        importExcelButton.setOnClickListener(new DrawerClickListener(this, 0));
        scanButton.setOnClickListener(new DrawerClickListener(this, 1));

        // servicesManager does not exist yet, so this call only updates the texts and the bar; the
        // panel lock is applied when updateSubscriptionBar runs again after the panel is built.
        refreshUserInfo();

        // پیکربندی ذخیره‌شده (در صورت بارگذاری‌نشدن) اعمال می‌شود، سپس نسخه تازه در پس‌زمینه گرفته می‌شود
        ActivityAction configCallback = new ActivityAction(this, 0);
        Context appContext = getApplicationContext();
        // The cached copy is applied only if no config has been loaded yet in this process. A
        // missing entry yields null and is skipped, and a parse failure is swallowed, so a corrupt
        // cache leaves the current values in place.
        if (!ResultExplanations.configLoaded)
        {
            String cachedConfig = SecurePrefs.decrypt(appContext.getSharedPreferences(RemoteConfigLoader.prefsName, Context.MODE_PRIVATE)
                .getString(RemoteConfigLoader.configKey, null));
            if (cachedConfig != null)
            {
                try { RemoteConfigLoader.applyConfig(new JSONObject(cachedConfig)); } catch (Exception ignored) {}
            }
        }
        // The fresh fetch is queued on every onCreate, recreations included, whether or not the
        // cache was applied; ActivityAction code 0 is the callback it receives.
        RemoteConfigLoader.executor.execute(new ActionTask(appContext, configCallback, 0));

        // On recreation the saved IMEI text is put back only when the field is still empty, so
        // text the EditText restored by itself is not overwritten.
        if (savedInstanceState != null)
        {
            String savedImeiText    = savedInstanceState.getString("state_imei_text", "");
            String savedFragmentTag = savedInstanceState.getString("state_fragment_tag", "");

            if (imeiInput != null && !savedImeiText.isEmpty() && imeiInput.getText().length() == 0)
                imeiInput.setText(savedImeiText);

            // A saved non-home tag is honoured only if the FragmentManager has already restored a
            // fragment into the container. In that case the views switch to fragment mode without
            // adding another fragment; otherwise the screen falls back to home.
            if (savedFragmentTag != null && !savedFragmentTag.isEmpty() && !"services".equals(savedFragmentTag)
                && getFragmentManager().findFragmentById(R.id.fragmentContainer) != null)
            {
                currentFragmentTag = savedFragmentTag;
                if (mainScroll != null)           mainScroll.setVisibility(View.GONE);
                if (fragmentContainer != null)    fragmentContainer.setVisibility(View.VISIBLE);
                if (imeiInputRow != null)         imeiInputRow.setVisibility(View.GONE);
                if (cardsHeader != null)          cardsHeader.setVisibility(View.GONE);
                // The ticker is hidden and stopped, and its animating flag is cleared, the same
                // way showFragment does it.
                View announcementsView = announcementsController.container;
                if (announcementsView != null)
                {
                    announcementsView.setVisibility(View.GONE);
                    announcementsController.stopAnimation();
                    announcementsController.animating = false;
                }
            }
            else
                showServicesHome();
        }
        else
            showServicesHome();

        // The panel is built only if the layout has the dynamic container; otherwise
        // servicesManager stays null and the lock logic skips it.
        LinearLayout servicesContainer = findViewById(R.id.dynamicServicesContainer);
        if (servicesContainer != null)
        {
            servicesManager = new ServiceListPanel(this, servicesContainer);
            servicesManager.buildContent();
        }

        // The sync runs only on a fresh start, not after rotation. Its thread is a daemon, so it
        // does not keep the process alive.
        if (savedInstanceState == null)
        {
            Context syncContext = getApplicationContext();
            final Context syncActivity = this;
            Thread syncThread = new Thread(new ActionTask(syncActivity, syncContext, 10),
                "services-sync");
            syncThread.setDaemon(true); syncThread.start();
        }

        updateSubscriptionBar();

        // هشدار اتمام اشتراک (۷ روز مانده) + هشدار سختگیرانه لاک‌شدن (Expired / Grace).
        boolean alertShown = false;
        // Subscription warnings are shown only on a fresh start, so rotating the screen does not
        // bring the dialog back.
        if (savedInstanceState == null)
        {
            LicenseState ls = LicenseState.load(this);
            String alert = ls.alertMessage;
            // A message supplied by LicenseState wins. A local text is built only when that
            // message is empty and the state is not configured. For FIRST, 3 remaining days gives
            // the days template with 3, 0 gives the "today" text, and 8 or -1 gives "" and no
            // dialog. SECOND always gets the grace text with its day count.
            if (alert.isEmpty() && !ls.configured)
            {
                switch (ls.mode)
                {
                    case SECOND:
                        alert = getString(R.string.sub_notice_grace_local_template,
                            ls.remainingDays);
                        break;
                    case FIRST:
                        int days = ls.remainingDays;
                        alert = (days >= 0 && days <= 7)
                            ? (days == 0 ? getString(R.string.subscription_alert_today)
                                         : getString(R.string.subscription_alert_days, days))
                            : "";
                        break;
                    default:
                        alert = "";
                        break;
                }
            }
            if (!alert.isEmpty() && !isFinishing())
            {
                // FIRST gets the amber title and alert icon, SECOND a red title and alert icon,
                // and any other mode the red expired title with the lock icon.
                int titleRes, titleColor, icon;
                switch (ls.mode)
                {
                    case FIRST:
                        titleRes   = R.string.subscription_alert_title;
                        icon       = R.drawable.ic_el_alert;
                        titleColor = 0xFFFFC84A; break;
                    case SECOND:
                        titleRes   = R.string.sub_notice_title_grace;
                        icon       = R.drawable.ic_el_alert;
                        titleColor = 0xFFFF4444; break;
                    default:
                        titleRes   = R.string.sub_notice_title_expired;
                        icon       = R.drawable.ic_el_lock;
                        titleColor = 0xFFFF4444; break;
                }
                CardDialog alertDialog = CardDialog.createCard(icon, titleColor,
                    this, getString(titleRes));
                alertDialog.addMessage(UiHelper.formatText(alert));
                alertDialog.setPositiveButton(getString(R.string.btn_renew_now),
                    R.drawable.ic_el_coin_gold,
                    new AccountNavigationTask(this, 1));
                alertDialog.show();
                // Setting alertShown skips the email verification check on a launch that already
                // showed the subscription dialog, so the two never appear together.
                alertShown = true;
            }
        }
        if (!alertShown)
        {
            String emailForVerify = PrefsStore.getStoredLabel(this);
            if (!emailForVerify.isEmpty())
            {
                long now = System.currentTimeMillis();
                SharedPreferences verifyPrefs = getSharedPreferences(PrefsConfig.prefsName, Context.MODE_PRIVATE);
                // The stored value is read as a time in milliseconds under a key that ends with
                // the email, so each email has its own due time. With no entry, the default 0
                // makes the check run.
                if (now >= verifyPrefs.getLong(StringDecryptor.fog.decrypt(new byte[]{},
                    new byte[]{}) + emailForVerify, 0L))
                {
                    // The reminder work is dispatched on EmailDialogs.executor, away from the UI
                    // thread, with EmailReminderHandler receiving the email it was built with.
                    EmailDialogs.executor.execute(new DispatchTask(new CheckRequestTask(this, 0), this,
                        new EmailReminderHandler(this, emailForVerify, 0), new PendingRequest(new EmptyTask()), 1));
                }
            }
        }

        announcementsController.refreshText();

        // A pending service title saved earlier, with an optional IMEI, reopens that service's
        // detail screen once. loadSavedText is read a second time for the value itself.
        if (!PrefReader.loadSavedText(this).isEmpty())
        {
            String pendingItem = PrefReader.loadSavedText(this);
            String pendingImei = "";
            try
            {
                SharedPreferences pendingPrefs = getSharedPreferences(PrefReader.prefsName, Context.MODE_PRIVATE);
                pendingImei = pendingPrefs.getString(StringDecryptor.fog.decrypt(new byte[]{},
                    new byte[]{}), "");
            }
            catch (Exception ignored) {}
            // The whole preference file is cleared before the title is matched. A title that
            // matches no current service config is therefore dropped, not retried on the next
            // launch.
            try { getSharedPreferences(PrefReader.prefsName, Context.MODE_PRIVATE).edit().clear().apply(); } catch (Exception ignored) {}

            if (pendingItem != null && !pendingItem.isEmpty())
            {
                ServiceConfigData targetItem = null;
                // Matching is exact string equality against each config's title; the first match
                // wins.
                for (ServiceConfigData item : UiHelper.loadServiceConfigs(this))
                {
                    if (pendingItem.equals(item.title)) { targetItem = item; break; }
                }

                if (targetItem != null)
                {
                    if (imeiInput != null && pendingImei != null && !pendingImei.isEmpty())
                        imeiInput.setText(pendingImei);
                    ServiceListPanel.openDetail(this, targetItem);
                }
            }
        }

        UiHelper.ensureSetup(this);

        // POST_NOTIFICATIONS is a runtime permission only from Android 13, so older versions skip
        // the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        MainActivity permissionActivity = (MainActivity) permissionHelper.activity;
        if (PermissionHelper.hasNotificationPermission(permissionActivity) != PackageManager.PERMISSION_GRANTED) {
        PermissionHelper.requestNotificationPermission(permissionActivity, new String[]{"android.permission.POST_NOTIFICATIONS"});
        }
        }

        // A launch carrying open_pending_orders goes straight to the orders fragment, on top of
        // the home chosen above.
        Intent orderIntent = getIntent();
        if (orderIntent != null && orderIntent.getBooleanExtra("open_pending_orders", false))
        showFragment(new OrdersFragment(), "orders");

        handleSharedIntent(getIntent());


                 // The application context is used when available, with the activity as fallback.
                 // The task gets a new non-daemon thread on every onCreate, recreations included.
                 Thread t = new Thread(new BackgroundTask((getApplicationContext()!=null)?getApplicationContext():this, 2));
                 t.start();
      }

            /**
             * setIntent makes later getIntent calls see the new intent. After that, the handling
             * matches onCreate: the orders extra first, then any shared files.
             */
            @Override
            public final void onNewIntent(Intent intent)
            {
                super.onNewIntent(intent);
                setIntent(intent);
                if (intent != null && intent.getBooleanExtra("open_pending_orders", false))
                    showFragment(new OrdersFragment(), "orders");
                handleSharedIntent(intent);
            }

            /**
             * A single shared URI goes straight to FileImporter. For multiple URIs, null entries
             * are filtered out, and the importing flag lets only one batch read at a time; a batch
             * that arrives while another is still reading is dropped without a toast.
             */
            public final void handleSharedIntent(Intent intent)
            {
                if (intent == null || imeiInput == null) return;
                String action = intent.getAction();
                if (Intent.ACTION_SEND.equals(action))
                {
                    android.net.Uri uri = intent.getParcelableExtra(Intent.EXTRA_STREAM);
                    if (uri != null) FileImporter.startImport(this, uri, imeiInput);
                }
                else if (Intent.ACTION_SEND_MULTIPLE.equals(action))
                {
                    ArrayList<android.net.Uri> uris = intent.getParcelableArrayListExtra(
                        Intent.EXTRA_STREAM);
                    if (uris != null)
                    {
                        ArrayList<android.net.Uri> valid = new ArrayList<>();
                        for (android.net.Uri u : uris) if (u != null) valid.add(u);
                        if (!valid.isEmpty())
                        {
                            EditText target = imeiInput;
                            // فقط یک خواندن فایل در هر لحظه
                            if (FileImporter.importing.compareAndSet(false, true))
                            {
                                Toast.makeText(this, getString(R.string.toast_reading_imei_file),
                                    Toast.LENGTH_SHORT).show();
                                new Thread(new CheckScreenTask(valid, this, target, 7)).start();
                            }
                        }
                    }
                }
                else return;
                // Reached only for the two send actions: the stored intent is replaced by an empty
                // one, so a later getIntent does not import the same files again. Other actions
                // return earlier and keep their intent.
                setIntent(new Intent());
            }

            /**
             * Saves the two keys that onCreate reads back on recreation.
             */
            @Override
            public final void onSaveInstanceState(Bundle outState)
            {
                super.onSaveInstanceState(outState);
                if (imeiInput != null)
                    outState.putString("state_imei_text", imeiInput.getText().toString());
                outState.putString("state_fragment_tag", currentFragmentTag);
            }

            /**
             * Pulls the label, both card counts and the expiry text from PrefsStore on each call,
             * so the header always shows what was last stored.
             */
            public final void refreshUserInfo()
            {
                String label  = PrefsStore.getStoredOrDefault(this);
                int    silver = PrefsStore.getStoredCount(this);
                int    gold   = PrefsStore.getStoredInt(this);
                String expire = PrefsStore.getStoredText(this);

                if (userNameText != null) userNameText.setText(label);
                if (expireText   != null) expireText.setText(expire.isEmpty() ? "" : expire);

                if (silverCardText != null) silverCardText.setText(String.valueOf(silver));
                if (goldCardText   != null) goldCardText.setText(String.valueOf(gold));

                if (creditText != null)
                {
                    creditText.setText("" + silver + "" + gold);
                    // Credit text is green only when the silver count is above 10; for example 11
                    // shows green, while 10 or less shows red.
                    creditText.setTextColor(silver > 10 ? 0xFF3CDA8B : 0xFFFF4444);
                }

                // Keeps the lock state in step with the freshly read data.
                updateSubscriptionBar();
            }

            /**
             * نوار اشتراک — برای کاربر غیرفعال نمایش داده می‌شود و پنل سرویس‌ها قفل می‌شود.
             */
            public final void updateSubscriptionBar()
            {
                // Every mode other than FIRST counts as locked. The panel is re-filtered only when
                // its flag actually changes, so repeated refreshes do not rebuild it.
                LicenseState ls = LicenseState.load(this);
                boolean locked = ls.mode != Mode.FIRST;
                if (servicesManager != null && servicesManager.locked != locked)
                {
                    servicesManager.locked = locked;
                    servicesManager.applyTierFilter();
                }
                if (subscriptionBar == null) return;
                // Active users have the bar hidden and return here, before any text or styling is
                // applied.
                if (!locked) { subscriptionBar.setVisibility(View.GONE); return; }

                String text;
                if (ls.mode == Mode.SECOND)
                {
                    text = getString(R.string.sub_bar_grace_template, ls.remainingDays);
                }
                else
                {
            text = getString(R.string.sub_bar_expired);
            }
            // Text, colour, translucent red background and lock icon are set again on every call,
            // so the bar looks right whichever locked mode it comes from.
            subscriptionBar.setText(UiHelper.formatText(text));
            subscriptionBar.setTextColor(0xFFFF4444);
            subscriptionBar.setBackground(UiHelper.roundedBackground(this,
            UiHelper.withAlpha(0xFFFF4444, 0.12f), 14));
            UiHelper.setLeadingIcon(subscriptionBar, R.drawable.ic_el_lock, 0xFFFF4444, 16, 8);
            subscriptionBar.setVisibility(View.VISIBLE);
            }

            /**
             * Returns early while finishing, because showing a dialog on a finishing activity can
             * throw. SECOND shows the grace text with its days; any other mode shows the expired
             * text.
             */
            public final void showLockedDialog()
            {
            if (isFinishing()) return;
            LicenseState ls = LicenseState.load(this);
            String text = ls.mode == Mode.SECOND
            ? getString(R.string.sub_locked_grace_template, ls.remainingDays)
            : getString(R.string.sub_locked_expired);
            CardDialog lockedDialog = CardDialog.createCard(R.drawable.ic_el_lock, 0xFFFF4444,
            this, getString(R.string.sub_locked_dialog_title));
            lockedDialog.addMessage(UiHelper.formatText(text));
            lockedDialog.addNote(getString(R.string.sub_locked_dialog_note));
            lockedDialog.setPositiveButton(getString(R.string.btn_renew_now),
            R.drawable.ic_el_coin_gold,
            new AccountNavigationTask(this, 0));
            lockedDialog.show();
            }

            /**
             * When nothing has focus, a new unattached View stands in; its window token is null.
             * Any exception from the input method call is swallowed.
             */
            public final void hideKeyboard()
            {
            try
            {
            View v = getCurrentFocus();
            if (v == null) v = new View(this);
            android.view.inputmethod.InputMethodManager im =
            (android.view.inputmethod.InputMethodManager)
            getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
            if (im != null) im.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
            catch (Exception ignored) {}
            }

            /**
             * Undoes showFragment's visibility changes but leaves the fragment attached inside the
             * hidden container; the next showFragment replaces it.
             */
            public final void showServicesHome()
            {
            currentFragmentTag = "services";
            if (fragmentContainer != null) fragmentContainer.setVisibility(View.GONE);
            if (mainScroll        != null) mainScroll.setVisibility(View.VISIBLE);
            if (servicesPanel     != null) servicesPanel.setVisibility(View.VISIBLE);
            if (imeiInputRow      != null) imeiInputRow.setVisibility(View.VISIBLE);
            if (cardsHeader       != null) cardsHeader.setVisibility(View.VISIBLE);
            refreshUserInfo();
            announcementsController.refreshText();
            }

            /**
             * The transaction is not added to the back stack, so back navigation comes from the
             * tag check in onBackPressed. commit is asynchronous, so the fragment appears once the
             * transaction runs.
             */
            public final void showFragment(Fragment fragment, String tag)
            {
            currentFragmentTag = tag;
            if (mainScroll        != null) mainScroll.setVisibility(View.GONE);
            if (fragmentContainer != null) fragmentContainer.setVisibility(View.VISIBLE);
            if (imeiInputRow      != null) imeiInputRow.setVisibility(View.GONE);
            if (cardsHeader       != null) cardsHeader.setVisibility(View.GONE);
            View announcementsView = announcementsController.container;
            if (announcementsView != null)
            {
            announcementsView.setVisibility(View.GONE);
            announcementsController.stopAnimation();
            announcementsController.animating = false;
            }
            hideKeyboard();
            getFragmentManager().beginTransaction()
            .replace(R.id.fragmentContainer, fragment, tag).commit();
            }

            /** نمایش/مخفی‌سازی هزینه IMEI زیر فیلد ورود */
            public final void setImeiCostText(String text)
            {
            if (imeiCostText == null) return;
            // Null and the empty string are treated alike: both clear the text and hide the line.
            boolean show = text != null && text.length() > 0;
            imeiCostText.setText(show ? text : "");
            imeiCostText.setVisibility(show ? View.VISIBLE : View.GONE);
            }

            /**
             * An empty grantResults array, as when the request is cancelled, counts as denied.
             */
            @Override
            public final void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
            {
                MainActivity activity = (MainActivity) permissionHelper.activity;
                boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (requestCode == 2004)
                {
                    // With camera access granted, the scanner is launched with request code 2003,
                    // which onActivityResult handles.
                    if (granted)
                        activity.startActivityForResult(new Intent(activity, ScannerActivity.class), 2003);
                    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && !activity.shouldShowRequestPermissionRationale("android.permission.CAMERA"))
                    {
                        // رد دائمی: راهنمایی به تنظیمات برنامه
                        if (!activity.isFinishing())
                        {
                            new AlertDialog.Builder(activity)
                                .setMessage(activity.getString(R.string.perm_camera_denied_forever))
                                .setPositiveButton(activity.getString(R.string.perm_open_settings),
                                    new DialogClickHandler(permissionHelper, 0))
                                .setNegativeButton(activity.getString(R.string.btn_cancel), null)
                                .show();
                        }
                    }
                    else
                        Toast.makeText(activity, activity.getString(R.string.perm_camera_denied),
                            Toast.LENGTH_LONG).show();
                }
                else if (requestCode == 5002)
                {
                    if (!granted)
                        Toast.makeText(activity, activity.getString(R.string.perm_notifications_denied),
                            Toast.LENGTH_LONG).show();
                }
                else
                    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }

            /**
             * The ticker animation is stopped and its flag cleared before super.onDestroy.
             */
            @Override
            public final void onDestroy()
            {
            if (announcementsController != null)
            {
            View announcementsView = announcementsController.container;
            if (announcementsView != null)
            {
            announcementsView.setVisibility(View.GONE);
            announcementsController.stopAnimation();
            announcementsController.animating = false;
            }
            }
            super.onDestroy();
            }

            /**
             * After the profile refresh, the ticker text is renewed only while the services home
             * is visible.
             */
            @Override
            public final void onResume() {super.onResume();refreshUserInfo();
            if ("services".equals(currentFragmentTag)) announcementsController.refreshText();
            // حداکثر هر ۵ دقیقه یک بار، یا فوراً اگر مقدار ذخیره‌شده عوض شده باشد
            long now = System.currentTimeMillis();
            String storedKey = PrefsStore.getStoredId(this);
            // The last id and time are static fields on BaseActivity, so every activity sharing
            // them uses the same throttle. With the same id, a resume 4 minutes after the last run
            // is skipped, while one at 5 minutes runs. The time is recorded before the task runs,
            // so a failed run still waits the full interval.
            if (!storedKey.equals(BaseActivity.lastStatus) || now - BaseActivity.lastSeenTime >= 300000L)
            { BaseActivity.lastSeenTime = now; BaseActivity.lastStatus = storedKey;
            backgroundExecutor.execute(new RunnableTask(this, 5)); }}

            @Override
            public final void onActivityResult(int requestCode, int resultCode, Intent data)
            {
                super.onActivityResult(requestCode, resultCode, data);

                // Scanner results are merged into the IMEI field line by line. If the field holds
                // IMEI A and the scan returns A, B and 12345, only B is added: A is already
                // present and 12345 is not 15 characters after normalisation. The toast then
                // reports 1.
                if (requestCode == 2003 && resultCode == RESULT_OK && data != null)
                {
                    String barcode = data.getStringExtra("SCAN_RESULT");
                    EditText input = imeiInput;
                    if (barcode != null && !barcode.isEmpty() && input != null)
                    {
                        String current = input.getText().toString();
                        CountedResult merged;
                        if (barcode.isEmpty())
                            merged = new CountedResult(current == null ? "" : current, 0);
                        else
                        {
                            if (current == null) current = "";
                            // فقط IMEIهای ۱۵ رقمی که هنوز در متن نیستند اضافه می‌شوند
                            int added = 0;
                            for (String line : barcode.split("\n"))
                            {
                                String imei = UiHelper.normalizeImei(line.trim());
                                if (imei.length() != 15) continue;
                                boolean exists = false;
                                // Lines added earlier in this same loop are already part of
                                // current, so duplicates within one scan are also skipped.
                                for (String existing : current.split("\n"))
                                    if (existing.trim().equals(imei)) { exists = true; break; }
                                if (!exists)
                                {
                                    current = current.isEmpty() ? imei : current + "\n" + imei;
                                    added++;
                                }
                            }
                            merged = new CountedResult(current, added);
                        }
                        input.setText((String) merged.value);
                        MainActivity activity = (MainActivity) permissionHelper.activity;
                        int addedCount = merged.count;
                        String message = addedCount > 0
                            ? activity.getString(R.string.toast_added_numbers_template, addedCount)
                            : activity.getString(R.string.toast_no_new_numbers);
                        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
                    }
                }
                else if (requestCode == 1001)
                {
                    // Code 1001 is a picked import file; it is used only with RESULT_OK and a
                    // non-null data URI.
                    if (resultCode == RESULT_OK && data != null && data.getData() != null)
                        FileImporter.startImport(this, data.getData(), imeiInput);
                }
                else if (resultCode == RESULT_OK && data != null)
                {
                    android.net.Uri uri = data.getData();
                    if (uri == null) return;

                    // Code 4001 is a chosen export folder. Taking a persistable read/write grant
                    // lets the URI keep working after restarts; if that call fails, the failure is
                    // ignored.
                    if (requestCode == 4001)
                    {
                        try
                        {
                            getContentResolver().takePersistableUriPermission(uri,
                                Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        }
                        catch (Exception ignored) {}

                        Fragment frag = getFragmentManager()
                            .findFragmentById(R.id.fragmentContainer);
                        // The folder is applied only when the visible fragment is an
                        // ImeiCheckFragment with an export controller; otherwise only the grant is
                        // kept.
                        if (frag instanceof ImeiCheckFragment)
                        {
                            String folderUri = uri.toString();
                            ExportController controller = ((ImeiCheckFragment) frag).exportController;
                            if (controller != null && folderUri != null)
                            {
                                CheckRunState state = controller.exportState;
                                state.error = folderUri;
                                String folderName = controller.resolveFolderName(folderUri);
                                if (state.enabled) state.failed = true;
                                ((ImeiCheckFragment) controller.host).showFolderName(folderName);
                            }
                        }
                    }
                }
            }

            /**
             * Back steps through three levels: close the open drawer, return from a fragment to
             * home, and only on home ask before exiting.
             */
            @Override
            public final void onBackPressed()
            {
                if (drawerController.mirrored)
                { drawerController.hideViews(); return; }
                if (!"services".equals(currentFragmentTag))
                { showServicesHome(); return; }

                new AlertDialog.Builder(this)
                    .setTitle(getString(R.string.dialog_exit_title))
                    .setMessage(getString(R.string.dialog_exit_message))
                    .setPositiveButton(getString(R.string.btn_yes),
                        new DialogClickAction(this, 0))
                    .setNegativeButton(getString(R.string.btn_no), null)
                    .show();
            }

            /** بازگشت پیش‌فرض سیستم (برای تأیید دیالوگ خروج) */
            public static void callSuperBackPressed(MainActivity activity)
            {
                activity.superOnBackPressed();
            }

            /**
             * Calls the base onBackPressed directly, skipping the override above and its
             * confirmation dialog.
             */
            private void superOnBackPressed()
            {
                super.onBackPressed();
            }
}
