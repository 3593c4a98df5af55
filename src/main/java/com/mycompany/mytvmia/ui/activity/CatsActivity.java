/*
 * Shows the service's categories as a one-column grid and, when one is tapped, fetches that
 * category's channels and opens ChansActivity. onCreate sets up the views and requests the
 * categories. For both requests, the country code stored in ApplicationSettingsManager picks the
 * Es or Noes endpoint. A tap hides the grid behind a loading view, stores the category id in
 * selectedCat and calls loadChans. The channel response then does one of three things: it saves
 * the channels into the shared SelectedCategory and starts ChansActivity, it restarts from
 * SplashActivity, or it shows a dialog and brings the grid back. Toolbar items open contact and
 * user dialogs.
 */
package com.mycompany.mytvmia.ui.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.text.HtmlCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mycompany.mytvmia.R;
import com.mycompany.mytvmia.manager.AdapterCatsGrid;
import com.mycompany.mytvmia.manager.ApplicationSettingsManager;
import com.mycompany.mytvmia.manager.UserManager;
import com.mycompany.mytvmia.model.Category;
import com.mycompany.mytvmia.model.LoopItem;
import com.mycompany.mytvmia.model.ResponseCategories;
import com.mycompany.mytvmia.model.ResponseChannels;
import com.mycompany.mytvmia.model.SelectedCategory;
import com.mycompany.mytvmia.model.User;
import com.mycompany.mytvmia.network.ApiClient;
import com.mycompany.mytvmia.utils.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CatsActivity extends AppCompatActivity {
    /**
     * opstatus value that marks a successful channel response; any other value is handled as an
     * error.
     */
    private static final String OK_STATUS = "1";

    RecyclerView recyclerView = null;
    /**
     * Loading view shown in place of the grid while channels are fetched; each step toggles the
     * two views together.
     */
    View loadingchansView = null;
    /**
     * Categories from the last successful response; each grid item's pos indexes into this list.
     */
    private List<Category> groups;
    /**
     * Loaded from settings in onCreate and may be null; in that case a new one is created when
     * channels arrive.
     */
    private SelectedCategory selectedCategory;
    /**
     * Id of the last tapped category, sent as catCode in the channel request.
     */
    private String selectedCat = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cats_grid);

        recyclerView = findViewById(R.id.recyclerView);
        // A span count of 1 lays the grid out as a single column.
        recyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        recyclerView.setHasFixedSize(true);

        loadingchansView = findViewById(R.id.loadingchans);
        // Starts hidden; it is shown only after a category tap.
        loadingchansView.setVisibility(View.GONE);

        selectedCategory = ApplicationSettingsManager.getInstance(this).getSelectedCategory();

        initToolbar();

        // JSONObject.put can throw JSONException; it is only logged, so the screen stays without a
        // grid.
        try {
            updateGroups();
        } catch (JSONException e) {
            logError(e.getMessage());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Brings the grid back on return, for example from ChansActivity, which is started while
        // the loading view is still showing.
        loadingchansView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
    }

    private void updateGroups() throws JSONException {
        // Objects.equals accepts a null country code, and a null code takes the non-ES branch.
        if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES")) {
            updateGroupsEs();
        } else {
            updateGroupsNoes();
        }
    }

    private void updateGroupsNoes() throws JSONException {
        // The payload is a JSON object holding only the access token, for example
        // {"accToken":"…"}, sent as P1.
        JSONObject jsonData = new JSONObject();
        jsonData.put("accToken", UserManager.getInstance(this).getAccessToken());
        String payload = jsonData.toString();

        ApiClient.getServiceClient().getCatsNoes(payload, new Callback<ResponseCategories>() {
            @Override
            public void success(ResponseCategories model, Response response) {
                updateGroupsOnSuccess(model);
            }

            @Override
            public void failure(RetrofitError error) {
                updateGroupsOnFailure(error);
            }
        });
    }

    private void updateGroupsEs() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("accToken", UserManager.getInstance(this).getAccessToken());
        String payload = jsonData.toString();

        // Same request as updateGroupsNoes but to the ES endpoint; both share one success handler
        // and one failure handler.
        ApiClient.getServiceClient().getCatsEs(payload, new Callback<ResponseCategories>() {
            @Override
            public void success(ResponseCategories model, Response response) {
                updateGroupsOnSuccess(model);
            }

            @Override
            public void failure(RetrofitError error) {
                updateGroupsOnFailure(error);
            }
        });
    }

    private void updateGroupsOnSuccess(ResponseCategories model) {
        // The response arrives asynchronously, so all UI work is skipped if the activity is
        // already finishing.
        if (!isFinishing()) {
            // A null body or a null category list shows the service-unavailable dialog instead of
            // a grid.
            if (model != null && model.getCategories() != null) {
                groups = model.getCategories();

                ArrayList<LoopItem> items = new ArrayList<>();

                // pos records each category's index in groups so a click can map back to it; for
                // example, the third category gets pos 2.
                int pos = 0;
                for (Category category : groups) {
                    LoopItem item = new LoopItem();
                    item.img = category.getPicture();
                    item.name = category.getCatName();
                    item.pos = pos;
                    items.add(item);
                    pos++;
                }

                // The adapter gets the LoopItem copies, not the Category objects themselves.
                AdapterCatsGrid grid = new AdapterCatsGrid(this, items, R.layout.item_grid_cats);
                recyclerView.setAdapter(grid);

                // on item list clicked
                grid.setOnItemClickListener((view, item, position) -> {
                    try {
                        // The grid is hidden before the request goes out, so no further category
                        // can be tapped until a handler restores it.
                        loadingchansView.setVisibility(View.VISIBLE);
                        recyclerView.setVisibility(View.GONE);

                        // item.pos, not the adapter position argument, selects the category in
                        // groups.
                        selectedCat = groups.get(item.pos).getCatId();
                        loadChans();
                    } catch (JSONException e) {
                        logError(e.getMessage());
                    }
                });
            } else {
                showNohtmlError(this, getString(R.string.service_unavailable));
            }
        }
    }

    private void updateGroupsOnFailure(RetrofitError error) {
        // The loading view is never shown during the category request, so only the error dialog is
        // needed here.
        showRetrofitError(this, error);
    }

    private void loadChans() throws JSONException {
        // Uses the same country-code rule as updateGroups, so channels come from the same endpoint
        // family as the categories.
        if (Objects.equals(ApplicationSettingsManager.getInstance(this).getCountryCode(), "ES")) {
            loadChansEs();
        } else {
            loadChansNoes();
        }
    }

    private void loadChansNoes() throws JSONException {
        JSONObject jsonData = new JSONObject();
        // The payload adds the tapped category to the token, for example
        // {"accToken":"…","catCode":"<selectedCat>"}.
        jsonData.put("accToken", UserManager.getInstance(this).getAccessToken());
        jsonData.put("catCode", selectedCat);
        String payload = jsonData.toString();

        ApiClient.getServiceClient().getChansNoes(payload, new Callback<ResponseChannels>() {
            @Override
            public void success(ResponseChannels channels, Response response) {
                loadChansOnSuccess(channels);
            }

            @Override
            public void failure(RetrofitError error) {
                loadChansOnFailure(error);
            }
        });
    }

    private void loadChansEs() throws JSONException {
        JSONObject jsonData = new JSONObject();
        jsonData.put("accToken", UserManager.getInstance(this).getAccessToken());
        jsonData.put("catCode", selectedCat);
        String payload = jsonData.toString();

        // The ES variant of loadChansNoes, with the same payload and the same handlers.
        ApiClient.getServiceClient().getChansEs(payload, new Callback<ResponseChannels>() {
            @Override
            public void success(ResponseChannels channels, Response response) {
                loadChansOnSuccess(channels);
            }

            @Override
            public void failure(RetrofitError error) {
                loadChansOnFailure(error);
            }
        });
    }

    private void loadChansOnSuccess(ResponseChannels channels) {
        // If any level of the response is missing, the service is treated as unavailable and the
        // user goes back to the grid.
        if (channels == null || channels.getData() == null || channels.getData().getChannels() == null) {
            showNohtmlError(this, getString(R.string.service_unavailable));

            loadingchansView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            return;
        }

        if (!channels.getOpstatus().equals(OK_STATUS)) {
            // ++++ ERROR, OPSTATUS != 1 ++++
            String sessUid = channels.getSessUid();

            if (sessUid.equals("0")) { // ---- RESTART APP ----
                // The views are not restored because restartApp finishes this activity.
                restartApp();
            } else if (sessUid.equals("1")) { // ---- ERROR ----
                // The error text may hold several ';'-separated lines, which strToHtmlstr turns
                // into centred HTML.
                showHtmlError(this, channels.getErrorMsg());

                loadingchansView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            } else { // ---- ERROR ----
                showHtmlErrorWithPlans(this, channels.getErrorMsg());

                loadingchansView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        } else {
            // ++++ CHANNELS LIST OK, OPSTATUS = 1 ++++
            if (!channels.getData().getChannels().isEmpty()) {
                // Only a non-empty list gets here; an empty list with opstatus 1 is reported as
                // service unavailable below.
                if (selectedCategory == null) {
                    selectedCategory = new SelectedCategory();
                }

                // The new channels replace any earlier ones and are persisted through
                // ApplicationSettingsManager before ChansActivity starts.
                selectedCategory.setSelectedCatChans(channels);
                ApplicationSettingsManager.getInstance(this).setSelectedCategory(selectedCategory);

                // The loading view stays up; onResume restores the grid when the user comes back.
                Intent intent = new Intent(CatsActivity.this, ChansActivity.class);
                startActivity(intent);
            } else {
                showNohtmlError(this, getString(R.string.service_unavailable));

                loadingchansView.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }
    }

    private void loadChansOnFailure(RetrofitError error) {
        // Restores the grid before the dialog so the user can pick a category again.
        loadingchansView.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);

        showRetrofitError(this, error);
    }

    private void showContactInfo() {
        // helpContact is HTML text rendered in legacy mode; the accept button gets focus so key
        // navigation starts on it.
        String text = getString(R.string.helpContact);

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(getString(R.string.dialog_accept), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.requestFocus();
    }

    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The logo acts as the up button, so tapping it arrives as android.R.id.home and opens the
        // contact dialog.
        toolbar.setNavigationIcon(R.drawable.logo2);
        // The navigation icon was set just above, so it is present here; it is tinted grey_5 to
        // match the title.
        Objects.requireNonNull(toolbar.getNavigationIcon()).setColorFilter(getResources().getColor(R.color.grey_5, null), PorterDuff.Mode.SRC_ATOP);
        toolbar.setTitleTextColor(getResources().getColor(R.color.grey_5, null));
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        Tools.setSystemBarColor(this, R.color.black);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The first item of menu_search_setting gets the user icon in place of its own.
        getMenuInflater().inflate(R.menu.menu_search_setting, menu);
        Tools.changeMenuIconColor(menu, getResources().getColor(R.color.grey_5, null));

        Drawable drawable = ResourcesCompat.getDrawable(getResources(), R.drawable.user, null);

        MenuItem menuItem = menu.getItem(0);

        menuItem.setIcon(drawable);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the logo sends the home id; every other menu item opens the user dialog.
        if (item.getItemId() == android.R.id.home) {
            showContactInfo();
        } else {
            showUserInfo();
        }
        return super.onOptionsItemSelected(item);
    }

    private void logError(String message) {
        Log.e("JSON EXCEPTION ERROR", message);
    }

    private void showUserInfo() {
        User user = UserManager.getInstance(this).getUser();
        // The {{user}} placeholder in helpUsuario is replaced with the current user's id.
        String text = getString(R.string.helpUsuario).replace("{{user}}", user.getId());

        AlertDialog dialog = new AlertDialog.Builder(this, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(getString(R.string.dialog_volver), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_blue, null));
        btn.setTextColor(Color.WHITE);
        // The cast relies on the dialog's button row using LinearLayout params; the large weight
        // lets the single button take the row's spare space.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.weight = 100;
        btn.setLayoutParams(params);
        btn.requestFocus();
    }

    /**
     * Same blue, focused, full-width back button as showUserInfo, with the message first passed
     * through strToHtmlstr.
     */
    private void showHtmlError(Context context, String text) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(HtmlCompat.fromHtml(strToHtmlstr(text), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(context.getString(R.string.dialog_volver), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_blue, null));
        btn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.weight = 100;
        btn.setLayoutParams(params);
        btn.requestFocus();
    }

    /**
     * Like showHtmlError, but its green button opens the plans page instead of only closing.
     */
    private void showHtmlErrorWithPlans(Context context, String text) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(HtmlCompat.fromHtml(strToHtmlstr(text), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(context.getString(R.string.ver_planes), (dialogInterface, i) -> {
                    showPlansOnWeb(dialogInterface);
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.btn_rounded_green, null));
        btn.setTextColor(Color.WHITE);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) btn.getLayoutParams();
        params.weight = 100;
        btn.setLayoutParams(params);
        btn.requestFocus();
    }

    private void showPlansOnWeb(DialogInterface dialogInterface) {
        // Dismisses the dialog before handing the page to whatever app handles ACTION_VIEW.
        Uri webPage = Uri.parse("https://tv.service.example/loquiero/");
        dialogInterface.dismiss();
        startActivity(new Intent(Intent.ACTION_VIEW, webPage));
    }

    /**
     * Each ';'-separated segment becomes one centred line, and segments are inserted as is, so
     * HTML in them is kept. For example, "a;b" gives <p style="text-align:center">a<br>b</p>.
     * String.split drops trailing empty segments, so "a;" is handled like "a".
     */
    public static String strToHtmlstr(String text) {
        StringBuilder htmlstr = new StringBuilder("<p style=\"text-align:center\">");
        String[] lines = text.split(";");

        for (String s : lines) {
            htmlstr.append(s).append("<br>");
        }

        // Cuts the 4-character <br> added after the last segment before closing the paragraph.
        htmlstr = new StringBuilder(htmlstr.substring(0, htmlstr.length() - 4));
        htmlstr.append("</p>");
        return htmlstr.toString();
    }

    /**
     * Public and static, needing only a Context; the message is shown as plain text with a focused
     * accept button.
     */
    public static void showNohtmlError(Context context, String message) {
        AlertDialog dialog = new AlertDialog.Builder(context, R.style.TranslucentDialog)
                .setTitle("")
                .setMessage(message)
                .setPositiveButton(context.getString(R.string.dialog_accept), (dialogInterface, i) -> {
                    dialogInterface.dismiss();
                })
                .show();
        Button btn = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
        btn.requestFocus();
    }

    public static void showRetrofitError(Context context, RetrofitError error) {
        try {
            // The NETWORK kind (connection or I/O failure) gets the connectivity message, while
            // the HTTP, CONVERSION and UNEXPECTED kinds share the service-unavailable message.
            if (error.getKind() == RetrofitError.Kind.NETWORK) {
                //Connectivity error
                showNohtmlError(context, context.getString(R.string.error_network_connection));
            } else {
                //Something else went wrong
                showNohtmlError(context, context.getString(R.string.service_unavailable));
            }
        } catch (Exception e) { // Error unknown
            // Any exception while sorting the error, such as a null error, falls back to the
            // unknown-error message.
            showNohtmlError(context, context.getString(R.string.error_unknown));
        }
    }

    private void restartApp() {
        // Starts SplashActivity and finishes this one, so going back does not return to the
        // category grid.
        Intent intent = new Intent(CatsActivity.this, SplashActivity.class);
        startActivity(intent);
        finish();
    }
}
