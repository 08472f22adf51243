/*
 * Lets the user pick a quote: categories from the category.json asset are listed in a horizontal
 * recycler, and the quotes of the chosen category from Quotes.json in a vertical one. onCreate
 * binds the views, loads and sorts the categories on the main thread, then starts a LoadQuotesTask
 * for the first category; each category tap in onAction moves the chosen flag and starts a new
 * task. The task rebuilds the static quote lists in the background and installs a fresh
 * QuoteAdapter when it is done, with a modal progress dialog shown while it runs. Tapping a quote
 * stores the value passed with the tap in AppUtils.selectedQuote and finishes with RESULT_OK. The
 * search box filters only the category list.
 */
package wa.vdostatus.maker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

import wa.vdostatus.maker.adapters.CategoryListAdapter;
import wa.vdostatus.maker.adapters.QuoteAdapter;
import wa.vdostatus.maker.e.BaseActivity;
import wa.vdostatus.maker.i.ActionListener;
import wa.vdostatus.maker.models.CategoryItem;
import wa.vdostatus.maker.utils.AdHelper;
import wa.vdostatus.maker.utils.AppUtils;
import wa.vdostatus.maker.utils.MediaItem;

public class QuotesActivity extends BaseActivity implements ActionListener {
    private ProgressDialog progressDialog;
    private List<CategoryItem> categories = new ArrayList<>();
    /**
     * Both flag lists are index-aligned with positions in categories. This code passes these same
     * list objects to CategoryListAdapter, then edits them in onAction and calls
     * notifyDataSetChanged.
     */
    private List<Boolean> categoryHighlighted = new ArrayList<>();
    private List<Boolean> categorySelected = new ArrayList<>();
    public static int selectedIndex;
    private ImageView searchButton;
    private LinearLayout searchLayout;
    private QuoteAdapter quotesAdapter;
    private ImageView closeSearchButton;
    private ImageView backButton;
    private EditText searchInput;
    private RecyclerView categoryRecycler;
    private RecyclerView quotesRecycler;
    private CategoryListAdapter categoryAdapter;

    /**
     * These lists are static, so they outlive the activity. Each LoadQuotesTask fills new quote
     * lists, and the three quote lists stay index-aligned with one flag pair per item.
     */
    public static List<Boolean> quoteCheckedFlags = new ArrayList<>();
    public static List<Boolean> quoteVisibleFlags = new ArrayList<>();
    public static List<MediaItem> quoteItems = new ArrayList<>();
    public static List<String> categoryNames = new ArrayList<>();

    private void loadCategories() {
        // Every list is cleared first, so calling this again rebuilds the lists rather than
        // appending to them.
        this.categories.clear();
        categoryNames.clear();
        this.categorySelected.clear();
        this.categoryHighlighted.clear();

        String json = null;
        try {
            InputStream inputStream = getAssets().open("category.json");
            byte[] buffer = new byte[inputStream.available()];
            inputStream.read(buffer);
            inputStream.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
        }

        try {
            // When json is missing or empty, no adapter is attached to the category recycler. The
            // search watcher then skips filtering, because categoryAdapter stays null.
            if (json != null && json.length() > 0) {
                JSONArray jsonArray = new JSONArray(json);
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject categoryObj = jsonArray.getJSONObject(i);
                    String name = categoryObj.getString("name");
                    String id = categoryObj.getString("id");
                    CategoryItem category = new CategoryItem(name, id);
                    this.categories.add(category);

                    // False marks the current choice, as onAction shows. The flags are built
                    // in file order but the list is sorted afterwards, so they describe positions,
                    // not particular categories: position 0 starts chosen.
                    if (i != 0) {
                        this.categorySelected.add(true);
                        this.categoryHighlighted.add(true);
                    } else {
                        this.categorySelected.add(false);
                        this.categoryHighlighted.add(false);
                    }
                }

                // Sorting is case-insensitive by name, so "apple" comes before "Banana"; each id
                // moves with its own item.
                Collections.sort(this.categories, new Comparator<CategoryItem>() {
                    @Override
                    public int compare(CategoryItem x, CategoryItem y) {
                        return x.getName().compareToIgnoreCase(y.getName());
                    }
                });

                this.categoryAdapter = new CategoryListAdapter(this, this.categories, this.categorySelected, this.categoryHighlighted);
                this.categoryAdapter.setOnItemClickListener(this);
                this.categoryRecycler.setAdapter(this.categoryAdapter);

                if (this.progressDialog != null) {
                    this.progressDialog.dismiss();
                    this.progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (this.progressDialog != null) {
                this.progressDialog.dismiss();
            }
        }
    }

    private void bindViews() {
        this.backButton = findViewById(R.id.Back_Iv);
        this.categoryRecycler = findViewById(R.id.recycleCategory);
        this.categoryRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        this.quotesRecycler = findViewById(R.id.recycler_Quotes);
        this.quotesRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        this.closeSearchButton = findViewById(R.id.btnSClose);
        this.searchButton = findViewById(R.id.btnSearch);
        this.searchLayout = findViewById(R.id.LinForSearch);
        this.searchInput = findViewById(R.id.inputSearch);
    }

    private void loadAdBanner() {
        RelativeLayout adContainer = findViewById(R.id.ad_container);
        AdHelper.showStartAppBanner(getApplicationContext(), adContainer);
    }

    private void setupInterstitialAd() {
        getBaseActivity();
        AdHelper.loadStartAppAd(this);
    }

    private void setupListeners() {
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search shows the input row in place of the search button, and close reverses
                // this.
                searchLayout.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.GONE);
            }
        });

        closeSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchLayout.setVisibility(View.GONE);
                searchButton.setVisibility(View.VISIBLE);
                // Clearing the text fires onTextChanged, so the category adapter is filtered again
                // with an empty string.
                searchInput.setText("");
            }
        });

        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (categoryAdapter != null) {
                    // The filter is lowercased with the default locale and applied only to
                    // categories; the quote list is never filtered.
                    String filter = searchInput.getText().toString().toLowerCase(Locale.getDefault());
                    categoryAdapter.filter(filter);
                }
            }
        });
    }

    @Override
    public void onAction(int position, View view, String value, boolean flag) {
        int viewId = view.getId();

        // On a category tap, the first loop sets the first false flag it finds to true, and then
        // the tapped position is set to false, which keeps one chosen entry. For flags [false,
        // true, true] and a tap at 2, the result is [true, true, false]. Tapping the chosen entry
        // again sets it true and back to false, but its quotes are still reloaded.
        if (viewId == R.id.llLatest) {
            this.categoryRecycler.stopScroll();
            int i = 0;
            while (i < this.categorySelected.size()) {
                if (!this.categorySelected.get(i)) {
                    this.categorySelected.set(i, true);
                    break;
                }
                i++;
            }
            this.categorySelected.set(position, false);

            // The highlight flags get the same move, so both lists keep their single false at the
            // same index.
            i = 0;
            while (i < this.categoryHighlighted.size()) {
                if (!this.categoryHighlighted.get(i)) {
                    this.categoryHighlighted.set(i, true);
                    break;
                }
                i++;
            }
            this.categoryHighlighted.set(position, false);
            this.categoryAdapter.notifyDataSetChanged();
            // Reloads the quotes for the tapped category's id. Each tap starts a new task with its
            // own progress dialog.
            new LoadQuotesTask(categories.get(position).getId()).execute();
        } else if (viewId == R.id.llQuotes) {
            // selectedQuote is set before finish so it is in place when this screen closes.
            setResult(RESULT_OK);
            // The quote goes back to the caller through this static field; the result carries no
            // data Intent.
            AppUtils.selectedQuote = value;
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // No result is set here, so the caller sees RESULT_CANCELED and AppUtils.selectedQuote is
        // left as it was.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getBaseActivity();
        AppUtils.prepareActivity(this);
        setContentView(R.layout.activity_quotes);

        // bindViews must come before loadCategories, which attaches its adapter to
        // categoryRecycler, and before setupListeners, which uses the search views.
        bindViews();
        setupListeners();
        loadAdBanner();
        setupInterstitialAd();
        loadCategories();

        // The first quotes shown are those of the category at position 0 after sorting, the one
        // marked chosen; id "1" when there is no category list.
        new LoadQuotesTask(categories.isEmpty() ? "1" : categories.get(0).getId()).execute();
    }

    @Override
    protected void onDestroy() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Dismissed here in case a LoadQuotesTask is still running when the activity goes, so the
        // dialog does not stay attached to a closed window.
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onStop();
    }

    /**
     * Loads the quotes of one category from Quotes.json. onPreExecute and onPostExecute run on the
     * main thread and doInBackground runs on a worker thread, so the adapter and the recycler are
     * set only in onPostExecute.
     */
    private class LoadQuotesTask extends AsyncTask<Void, Void, Void> {
        String categoryId;

        public LoadQuotesTask(String categoryId) {
            this.categoryId = categoryId;
        }

        @Override
        protected Void doInBackground(Void... params) {
            String json = null;
            try {
                InputStream inputStream = getAssets().open("Quotes.json");
                byte[] buffer = new byte[inputStream.available()];
                inputStream.read(buffer);
                inputStream.close();
                json = new String(buffer, "UTF-8");
            } catch (IOException e) {
                e.printStackTrace();
            }

            // The quote lists are replaced even when reading failed, so a failed read shows an
            // empty quote list. The adapter on screen keeps the old lists until onPostExecute.
            quoteItems = new ArrayList<>();
            categoryNames.clear();
            quoteCheckedFlags = new ArrayList<>();
            quoteVisibleFlags = new ArrayList<>();

            if (json != null) {
                try {
                    if (json.length() > 0) {
                        JSONArray jsonArray = new JSONArray(json);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject quoteObj = jsonArray.getJSONObject(i);
                            String id = quoteObj.getString("id");
                            String cid = quoteObj.getString("cid");
                            String quoteText = quoteObj.getString("quote");

                            // The first argument is "walpaper" plus the quote id, for example id
                            // "12" gives "walpaper12"; the quote text and the category id follow
                            // it.
                            MediaItem mediaItem = new MediaItem("walpaper" + id, quoteText, cid, false);
                            // Only quotes whose cid equals categoryId are kept, each with both
                            // flags true. The ids are compared as strings, so "01" does not match
                            // "1".
                            if (cid.equals(this.categoryId)) {
                                quoteItems.add(mediaItem);
                                quoteCheckedFlags.add(true);
                                quoteVisibleFlags.add(true);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (QuotesActivity.this.progressDialog != null) {
                        QuotesActivity.this.progressDialog.dismiss();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // A new adapter is built over the lists this task just filled, and it replaces any
            // earlier one. Its clicks arrive in onAction.
            quotesAdapter = new QuoteAdapter(QuotesActivity.this, quoteItems, quoteCheckedFlags, quoteVisibleFlags);
            quotesAdapter.setClickListener(QuotesActivity.this);
            quotesRecycler.setAdapter(quotesAdapter);

            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Each task opens its own non-cancelable dialog, so neither back nor an outside tap
            // can close it while the quotes load; onPostExecute dismisses it.
            progressDialog = new ProgressDialog(QuotesActivity.this, R.style.AlertDialogTheme);
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setMessage(QuotesActivity.this.getResources().getString(R.string.please_wait));
            progressDialog.show();
        }
    }
}
