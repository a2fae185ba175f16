package app.fragments;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import com.android.billingclient.api.ProductDetails;

import kotlin.Unit;

import adnetwork.AdError;
import app.ads.AdCallbacks;
import xyz.oblafen.phywiz.calc.BaseActivity;
import xyz.oblafen.phywiz.calc.ColorRes;
import xyz.oblafen.phywiz.calc.DrawableRes;
import xyz.oblafen.phywiz.calc.IdRes;
import xyz.oblafen.phywiz.calc.LayoutRes;
import xyz.oblafen.phywiz.calc.PracticeActivity;
import xyz.oblafen.phywiz.calc.StringIds;
import xyz.oblafen.phywiz.calc.handlers.AdManager;
import xyz.oblafen.phywiz.calc.handlers.AnalyticsHandler;
import xyz.oblafen.phywiz.calc.handlers.IconFactory;
import xyz.oblafen.phywiz.calc.handlers.UpgradePurchaser;
import xyz.oblafen.phywiz.calc.rows.MasterRow;

/**
 * Built by create() or fromRow() rather than from arguments, so the four display fields are
 * written to the saved state in onSaveInstanceState and read back in onCreateView after recreation.
 */
public class UpgradeFragment extends DialogFragment implements UpgradePurchaser.UpgradeCallbacks, AdCallbacks {
    /**
     * Static and set only in onCreateView. Once a discount has been seen, later instances in the same
     * process keep "upgrade_discount", because this class never resets it.
     */
    public static String upgradeSource = "upgrade";
    /**
     * Contained in the id of every upgrade product, "upgrade" and "upgrade_discount".
     */
    public static final String PRODUCT_ID = "upgrade";
    private int iconId, color, type;
    private String title;
    private boolean discounted = false, adPending = false;
    private BaseActivity activity;
    private AdManager handler;
    private UpgradePurchaser presenter;
    private UpgradeAdapter adapter;
    private ProductDetails purchase;

    /*
    Interface callbacks -----------------------------------------
     */
    @Override
    public void onPracticeUnlocked() {
        // This only records a flag. onResume reads it when the dialog resumes and then opens practice.
        activity.preferences.putBoolean("practice_unlocked_pending", true);
    }

    /**
     * A row of the upgrade list: a heading, a button, a progress bar or a divider,
     * depending on its type.
     */
    private class Row {
        /**
         *
         * <ul>
         * <li>1 - a heading with primary and secondary text.
         * <li>2 - a button.
         * <li>3 - a progress bar.
         * <li>Any other - a divider.
         * </ul>
         */
        int type, id;
        String primaryText, secondaryText, label;

        /**
         * The cases fall through, so three strings fill label, secondary and primary text, two
         * fill secondary and primary, and one fills only the primary text. With no strings or more
         * than three, all stay null. Rows made here keep id 0.
         */
        Row(int type, String... variables) {
            this.type = type;

            switch (variables.length) {
                case 3:
                    label = variables[2];
                case 2:
                    secondaryText = variables[1];
                case 1:
                    primaryText = variables[0];
            }
        }

        Row(int type, int id, String label) {
            this.type = type;
            this.id = id;
            this.label = label;
        }

        public String getLabel() {
            return label;
        }

        public int getId() {
            return id;
        }

        public String getSecondaryText() {
            return secondaryText;
        }

        public String getPrimaryText() {
            return primaryText;
        }

        public int getType() {
            return type;
        }

        public void setLabel(String label) {
            this.label = label;
        }

        public void setType(int type) {
            this.type = type;
        }
    }

    public class UpgradeAdapter extends RecyclerView.Adapter {
        private final List rows;
        private final Map positions;

        /**
         * Creates the adapter, given a list of rows to display.
         *
         * @param rows a list of {@link Row rows}.
         */
        public UpgradeAdapter(List rows) {
            this.rows = rows;
            // Maps row id to the last adapter position it was bound at. It is filled only in onBindViewHolder.
            positions = new ArrayMap();
        }

        /*
        Helper methods -----------------------------------------------------------------------
         */

        /**
         * Returns the position at which the row with the given ID was last bound.
         *
         * @param id a row ID.
         * @return the adapter position of that row.
         */
        public int getPositionForId(int id) {
            // The id must have been recorded by binding its row at least once. Rows with id 0 are
            // never recorded.
            return (int) positions.get(id);
        }

        private void styleRow(View rowView) {
            // The stroke is inset by 2 density units on each side so the 2-unit border stays
            // inside the view. The corner radius is 4 units. Width and height are read at draw
            // time, so the border follows the current size.
            Shape rowShape = new Shape() {
                @Override
                public void draw(Canvas canvas, Paint paint) {
                    paint.setColor(color);
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(activity.density * 2);
                    canvas.drawRoundRect(new RectF(activity.density * 2, activity.density * 2,
                            rowView.getWidth() - activity.density * 2, rowView.getHeight() - activity.density * 2), activity.density * 4, activity.density * 4, paint);
                }
            };

            if (BaseActivity.isEnabled()) {
                // The ripple mask uses the same rounded rectangle, so the ripple is clipped to the
                // border's outline.
                Shape maskShape = new Shape() {
                    @Override
                    public void draw(Canvas canvas, Paint paint) {
                        paint.setColor(color);
                        canvas.drawRoundRect(new RectF(activity.density * 2, activity.density * 2,
                                rowView.getWidth() - activity.density * 2, rowView.getHeight() - activity.density * 2), activity.density * 4, activity.density * 4, paint);
                    }
                };
                rowView.setBackground(new RippleDrawable(ColorStateList.valueOf(activity.resolveThemeColor(ColorRes.ripple)), new ShapeDrawable(rowShape), new ShapeDrawable(maskShape)));
            } else {
                rowView.setBackground(new ShapeDrawable(rowShape));
            }
        }

        /*
        Methods implemented from superclass --------------------------------------------------
         */

        @Override
        public int getItemCount() {
            return rows.size();
        }

        @Override
        public int getItemViewType(int position) {
            return ((Row) rows.get(position)).getType();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            Row row = (Row) rows.get(position);

            switch (holder.getItemViewType()) {
                case 1:
                    TextHolder text = (TextHolder) holder;
                    text.titleView.setText(row.getPrimaryText());
                    text.valueView.setText(row.getSecondaryText());
                    break;
                case 2:
                    // Assumes the button layout's first child is a TextView. The progress layout's
                    // first child is a ProgressBar.
                    TextView button = (TextView) ((FrameLayout) holder.itemView).getChildAt(0);
                    button.setText(row.getLabel());
                    button.setTextColor(color);
                    styleRow(button);

                    // A new listener on every bind keeps the click id in step with the row now
                    // shown in this holder.
                    button.setOnClickListener(new ButtonClickListener(row.getId()));
                    break;
                case 3:
                    ProgressBar progress = (ProgressBar) ((FrameLayout) holder.itemView).getChildAt(0);
                    if (BaseActivity.isEnabled()) {
                        progress.setIndeterminateTintList(ColorStateList.valueOf(color));
                        styleRow(progress);
                    } else {
                        // Without the styled outline the spinner wraps its content instead of
                        // filling the cell.
                        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) progress.getLayoutParams();
                        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
                    }
                    break;
            }

            // Headings and dividers have id 0, so only button and progress rows can be looked up
            // by id.
            if (row.getId() > 0)
                positions.put(row.getId(), position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            switch (viewType) {
                case 1:
                    return new TextHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(LayoutRes.upgradeTextRow, parent, false));
                case 2:
                    return new PlainHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(LayoutRes.upgradeButtonRow, parent, false));
                case 3:
                    return new PlainHolder(LayoutInflater
                            .from(parent.getContext())
                            .inflate(LayoutRes.upgradeProgressRow, parent, false));
                default:
                    View view = new View(parent.getContext());
                    // The divider is activity.density pixels high, which is one density unit.
                    view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, activity.density));
                    view.setBackgroundColor(ContextCompat.getColor(activity, ColorRes.divider));
                    return new PlainHolder(view);
            }
        }

        /**
         * A simple view holder containing a title and description.
         */
        private class TextHolder extends RecyclerView.ViewHolder {
            final TextView titleView, valueView;

            /**
             * Creates the view using the given item view.
             *
             * @param view the item view.
             */
            public TextHolder(View view) {
                super(view);
                titleView = view.findViewById(IdRes.rowTitle);
                valueView = view.findViewById(IdRes.rowValue);
            }
        }

        /**
         * A dummy view holder not containing any additional views.
         */
        private class PlainHolder extends RecyclerView.ViewHolder {
            public PlainHolder(View view) {
                super(view);
            }
        }

        public Row getRow(int id) {
            return (Row) rows.get(getPositionForId(id));
        }
    }

    /**
     * A click handler for the primary and promotion buttons that launches the
     * corresponding action depending on its ID.
     */
    private class ButtonClickListener implements android.view.View.OnClickListener {
        final int id;

        /**
         * Creates the listener with the given ID.
         *
         * @param id {@link Row#id a row ID}.
         */
        ButtonClickListener(int id) {
            this.id = id;
        }

        @Override
        public void onClick(android.view.View view) {
            // Without device support nothing is started, and the row stays a button.
            if (!activity.checkDeviceSupport()) {
                Toast.makeText(activity, StringIds.connectionError, Toast.LENGTH_LONG).show();
                return;
            }

            // The row turns into a spinner while its action runs. Each path below turns it back
            // into a button when it finishes or fails. Ids: 1 purchase, 2 ad, 3 restore.
            adapter.getRow(id).setType(3);
            adapter.notifyItemChanged(adapter.getPositionForId(id));

            switch (id) {
                case 1:
                    beginPurchase();
                    activity.handler.logSelectContent("click_purchase", title);
                    break;
                case 2:
                    tryShowAd();
                    break;
                case 3:
                    requestPurchaseCheck();
                    break;
            }
        }
    }

    /**
     * Returns an instance of {@code UpgradeFragment} with the type initialised.
     *
     * @param type the type of upgrade view to show.
     * @return the new {@link androidx.fragment.app.Fragment}.
     */
    public static UpgradeFragment newInstance(int type) {
        // Null title and zero icon and colour are replaced by defaults in onCreateView.
        return create(null, 0, 0, type);
    }

    /**
     * Creates the fragment with the given arguments.
     *
     * @param title   the title to be shown at the top of the dialog.
     * @param iconId  the ID of the drawable to be shown at the top of the dialog.
     * @param color   the main colour to be used when rendering the interface.
     * @param type    the type of upgrade view to show.
     * @return the new {@link androidx.fragment.app.Fragment}.
     */
    public static UpgradeFragment create(String title, int iconId, int color, int type) {
        UpgradeFragment fragment = new UpgradeFragment();
        fragment.title = title;
        fragment.iconId = iconId;
        fragment.color = color;
        fragment.type = type;
        return fragment;
    }

    public static UpgradeFragment fromRow(MasterRow row) {
        // Type 2 shows the watch-ad row instead of the restore row.
        return create(row.getTitle(), row.getIconId(), row.getColor(), 2);
    }

    private void updatePrice(ProductDetails detailsResult) {
        // Results can arrive after the dialog has gone. They are ignored once the activity is
        // inactive.
        if (!activity.isActive())
            return;

        String price = detailsResult.getOneTimePurchaseOfferDetails().getFormattedPrice();

        if (!adapter.getRow(1).getLabel().equals(price)) {
            adapter.getRow(1).setLabel(price);
            // Only the full price is cached, so a sale price is never shown later as the normal
            // price.
            if (!discounted) {
                activity.preferences.putString("upgrade_price", price);
            }
        }

        // The price row starts as a spinner when no price is cached, and it is turned back into a
        // button once a price arrives.
        if (adapter.getRow(1).getType() != 2) {
            adapter.getRow(1).setType(2);
            adapter.notifyItemChanged(adapter.getPositionForId(1));
        }
    }

    private void beginPurchase() {
        presenter.launchPurchaseFlow(purchase);
        adapter.getRow(1).setType(2);
        adapter.notifyItemChanged(adapter.getPositionForId(1));
    }

    private Unit onPurchaseResult(ProductDetails result) {
        if (activity.isActive()) {
            purchase = result;
            // The result may arrive off the UI thread, and adapter updates must run on it.
            activity.runOnUiThread(() -> handlePurchase(result));
        }
        return null;
    }

    private void handlePurchase(ProductDetails result) {
        updatePrice(result);
    }

    private void requestPurchaseCheck() {
        presenter.queryPurchases((success) -> onPurchaseVerified((Boolean) success));
    }

    private Unit onPurchaseVerified(Boolean success) {
        if (success) {
            ((UpgradeCallback) activity).onUpgraded();
        } else {
            // The row type is changed here, but the item refresh is done in showPurchaseError on
            // the UI thread.
            adapter.getRow(3).setType(2);
            activity.runOnUiThread(() -> showPurchaseError());
        }
        return null;
    }

    private void showPurchaseError() {
        Toast.makeText(activity, StringIds.noPurchaseFound, 0).show();
        adapter.notifyItemChanged(adapter.getPositionForId(3));
    }

    private void tryShowAd() {
        if (handler.getAdProvider().isLoaded()) {
            // If no ad is loaded yet, adPending stays true and the row stays a spinner until
            // onAdLoaded retries.
            adPending = false;
            handler.getAdProvider().show();

            activity.handler.logSelectContent("open_ad", title);
            adapter.getRow(2).setType(2);
            adapter.notifyItemChanged(adapter.getPositionForId(2));
        } else {
            adPending = true;
        }
    }

    private void openPractice() {
        Intent intent = new Intent(activity, PracticeActivity.class);
        intent.putExtra("topicName", title);
        intent.putExtra("primaryColor", color);
        startActivity(intent);
        activity.animateTransition(true);
    }

    @Override
    public void onSuccess() {
        ((UpgradeCallback) activity).onUpgraded();
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onCancelled() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        activity = (BaseActivity) requireActivity();
        int[] screenSize = activity.getScreenSize();

        // The default of 0 means no discount when the key was never written.
        if (System.currentTimeMillis() < activity.preferences.getPreferences().getLong("discount_end_time", 0)) {
            upgradeSource = "upgrade_discount";
            discounted = true;
        }

        handler = new AdManager(AdManager.AdPlacement.UPGRADE_FRAGMENT, activity, this);

        presenter = new UpgradePurchaser(activity, this, discounted);

        LinearLayout view = (LinearLayout) inflater.inflate(LayoutRes.upgradeDialog, container, false);
        View colorView = view.findViewById(IdRes.upgradeHeader);
        ImageView iconView = view.findViewById(IdRes.upgradeIcon);
        TextView titleView = view.findViewById(IdRes.upgradeTitle);
        RecyclerView recyclerView = view.findViewById(IdRes.upgradeList);
        requireDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        // Restores what onSaveInstanceState saved. It must run before the defaults below, or restored values would
        // be overwritten.
        if (savedInstanceState != null) {
            this.title = savedInstanceState.getString("title");
            this.iconId = savedInstanceState.getInt("iconId");
            this.color = savedInstanceState.getInt("color");
            this.type = savedInstanceState.getInt("type");
        }

        if (title == null)
            if (discounted) {
                String name = activity.preferences.getPreferences().getString("discount_name", null);
                title = name == null ? "Discount Sale" : name + " Sale";
            } else {
                title = "Upgrade now";
            }

        if (iconId == 0)
            iconId = DrawableRes.defaultIcon;
        if (color == 0)
            color = ContextCompat.getColor(activity, ColorRes.defaultColor);

        // Landscape with less than 480 density units of height puts the header beside the list.
        // Each child gets half the screen width less 40 units.
        if (activity.isLandscape() && screenSize[1] < 480 * activity.density) {
            view.setOrientation(LinearLayout.HORIZONTAL);
            for (int j = 0; j < view.getChildCount(); j++) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getChildAt(j).getLayoutParams();
                params.width = activity.getScreenSize()[0] / 2 - 40 * activity.density;
                params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            }
        } else {
            // Header width is the screen width less 40 units, capped at 400 units, with a 16:9
            // height. For example, a 360-unit screen gives 320 by 180.
            colorView.getLayoutParams().width = activity.getScreenSize()[0] - 40 * activity.density;
            if (colorView.getLayoutParams().width > 400 * activity.density) {
                colorView.getLayoutParams().width = 400 * activity.density;
            }
            colorView.getLayoutParams().height = colorView.getLayoutParams().width * 9 / 16;
        }

        // Load icon and title
        int darkerColor = IconFactory.darkenColor(color);
        colorView.setBackgroundColor(color);
        iconView.setColorFilter(darkerColor);
        titleView.setTextColor(darkerColor);

        iconView.setImageResource(iconId);
        titleView.setText(title);

        // Create rows
        List<Row> rows = new ArrayList<>();
        rows.add(new Row(1, getString(StringIds.upgradeHeading).concat(discounted ? "\n(50% OFF)" : ""), getString(StringIds.upgradeDescription)));
        // A button is shown at once when billing is unsupported, or when there is no discount and
        // a full price is cached. Otherwise a spinner waits for updatePrice.
        if (!activity.checkDeviceSupport() || (!discounted && activity.preferences.getPreferences().getString("upgrade_price", null) != null)) {
            rows.add(new Row(2, 1, activity.preferences.getPreferences().getString("upgrade_price", getString(StringIds.upgradeButton))));
        } else {
            rows.add(new Row(3, 1, activity.preferences.getPreferences().getString("upgrade_price", "Upgrade")));
        }
        rows.add(new Row(4));
        if (type != 2) {
            rows.add(new Row(1, getString(StringIds.restoreHeading), getString(StringIds.restoreDescription)));
            rows.add(new Row(2, 3, getString(StringIds.restoreButton)));
        } else {
            rows.add(new Row(1, getString(StringIds.adHeading), String.format(getString(StringIds.adDescription), title.toLowerCase())));
            rows.add(new Row(2, 2, getString(StringIds.watchAdButton)));
        }

        // Set up the RecyclerView with the row adapter
        final GridLayoutManager layoutManager = new GridLayoutManager(activity, 3);
        // In the three-column grid, buttons and spinners take one column, headings take one less
        // than getSpanCount() returns so they sit beside their button, and dividers take the whole getSpanCount()
        // value.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                switch (rows.get(position).getType()) {
                    case 2:
                    case 3:
                        return 1;
                    case 1:
                        return layoutManager.getSpanCount() - 1;
                    default:
                        return layoutManager.getSpanCount();
                }
            }
        });

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(false);
        adapter = new UpgradeAdapter(rows);
        recyclerView.setAdapter(adapter);

        // Fetch the price and preload the ad only when supported
        if (activity.checkDeviceSupport()) {
            presenter.connectBilling();
            if (type == 2) {
                handler.getAdProvider().load();
            }
        }

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Practice was unlocked while the dialog was in the background
        if (activity.preferences.getPreferences().getBoolean("practice_unlocked_pending", false)) {
            activity.setActive(false);
            dismissAllowingStateLoss();
            openPractice();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Keys must match those read in onCreateView.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
        outState.putInt("iconId", iconId);
        outState.putInt("color", color);
        outState.putInt("type", type);
    }

    /**
     * Called once the host has recorded the upgrade: there is nothing left to buy, so the dialog
     * closes.
     */
    public void updateContent() {
        dismissAllowingStateLoss();
    }

    public interface UpgradeCallback {
        void onUpgraded();
    }

    @Override
    public void onPurchaseFailed(AdError result) {
        Toast.makeText(activity, StringIds.connectionError, Toast.LENGTH_LONG).show();
        adapter.getRow(2).setType(2);
        adapter.notifyItemChanged(adapter.getPositionForId(2));
        AnalyticsHandler.logCrashlyticsError(result);
    }

    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onSetupFailed() {

    }

    @Override
    public void onAdClosed() {
        if (adPending) tryShowAd();
    }

    @Override
    public void onAdLoaded() {
        if (adPending) tryShowAd();
    }

    @Override
    public void onSetupSuccess() {
        // The product query waits for billing setup to succeed.
        presenter.queryUpgradeProduct((result) -> onPurchaseResult((ProductDetails) result));
    }
}
